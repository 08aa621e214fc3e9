package com.solvinia.common.wediget.pulllistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of the pull lists, built in code: a spinner and a hint text. Its visible height
 * is how far it is pulled up beyond its normal size.
 */
public class PullListViewFooter extends LinearLayout {

	/** Values for setState. */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private LinearLayout contentView;
	private ProgressBar progressBar;
	private TextView hintView;

	public PullListViewFooter(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());

		contentView = new LinearLayout(context);
		contentView.setOrientation(HORIZONTAL);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(padding, padding, padding, padding);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.rightMargin = padding;
		contentView.addView(progressBar, barParams);

		hintView = new TextView(context);
		hintView.setText("加载更多");
		contentView.addView(hintView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * STATE_LOADING shows the spinner, the other states only the hint. Any other value shows the
	 * normal hint.
	 */
	public void setState(int state) {
		if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText("正在加载…");
		} else if (state == STATE_READY) {
			progressBar.setVisibility(View.GONE);
			hintView.setText("松开加载更多");
		} else {
			progressBar.setVisibility(View.GONE);
			hintView.setText("加载更多");
		}
	}

	/**
	 * Kept as the content's bottom margin. Negative values are ignored, since the lists pass raw
	 * sums that can go below zero.
	 */
	public void setVisibleHeight(int height) {
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.bottomMargin = height;
		contentView.setLayoutParams(params);
	}

	public int getVisibleHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		return params.bottomMargin;
	}

	/**
	 * Collapses the content to zero height; the footer row stays in the list so show can bring it
	 * back.
	 */
	public void hide() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.height = 0;
		contentView.setLayoutParams(params);
	}

	public void show() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(params);
	}
}
