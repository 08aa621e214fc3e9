/*
 * A pull-to-refresh header view that shows an arrow, a hint line, a spinner and a last-refreshed
 * time, and grows from zero height as the owning list reports how far the user has pulled. The
 * list drives it through setHeight with the current pull height and through setState as the
 * gesture changes state. setState compares the new state with the stored previous one to pick the
 * arrow animation. The inner content's height is captured once, after the first layout, and
 * returned by getContentHeight, so a caller that reads it earlier gets 0.
 */
package com.solvinia.common.wediget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshingHeader extends LinearLayout implements PullHeader {

	/** Header View Ref */
	private LinearLayout headerContainer;
	private View contentView;

	/** Widgets */
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText, timeText;

	/** Animation */
	private Animation rotateUpAnimation, rotateDownAnimation;

	/**
	 * Previous state, which setState needs to decide whether to rotate the arrow back down or only
	 * clear its animation; since it starts as STATE_NORMAL, a first call with STATE_NORMAL does
	 * nothing.
	 */
	private PullListView.PullListViewState state = PullListView.PullListViewState.STATE_NORMAL;
	/**
	 * Milliseconds for each half-turn of the arrow.
	 */
	private final int ROTATE_DURATION = 180;

	public ArrowRefreshingHeader(Context context) {
		super(context);
		initViews(context);
	}

	public ArrowRefreshingHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// The container starts at zero height, so the header stays hidden until setHeight opens
		// it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.common_view_pulllistview_header, null);
		addView(headerContainer, params);
		// Bottom gravity pins the content to the lower edge, so it is revealed from the bottom up
		// as the height grows.
		setGravity(Gravity.BOTTOM);

		contentView = findViewById(R.id.xlistview_header_content);
		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		timeText = (TextView) findViewById(R.id.xlistview_header_time);

		// The arrow turns -180 degrees around its own centre, and fill-after keeps it turned when
		// the animation ends; rotateDownAnimation starts from that -180 to bring it back.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(ROTATE_DURATION);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(ROTATE_DURATION);
		rotateDownAnimation.setFillAfter(true);

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Read after the first layout pass, when the content has a real size; the listener
				// then removes itself, so the value is captured only once.
				contentHeight = contentView.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void setState(PullListView.PullListViewState newState) {
		if (newState == state) {
			return;
		}

		// Only the refreshing state swaps the arrow for the spinner; every other state shows the
		// arrow and hides the spinner.
		if (newState == PullListView.PullListViewState.STATE_REFRESH_ING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (newState) {
		case STATE_NORMAL: {
			if (state == PullListView.PullListViewState.STATE_READY_TO_REFRESH) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (state == PullListView.PullListViewState.STATE_REFRESH_ING) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		case STATE_READY_TO_REFRESH: {
			if (state != PullListView.PullListViewState.STATE_READY_TO_REFRESH) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		}
		case STATE_REFRESH_ING: {
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		case STATE_REFRESH_COMPLETE: {
			// Stamps the completion time as year-month-day hour:minute:second; the hint text is
			// left as it was.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			timeText.setText(sdf.format(new Date(System.currentTimeMillis())));
			break;
		}
		default:
		}

		state = newState;
	}

	@Override
	public void setHeight(int height) {
		// Negative pull distances clamp to 0, which fully hides the header.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer
				.getLayoutParams();
		params.height = height;
		headerContainer.setLayoutParams(params);
	}

	@Override
	public int getHeaderHeight() {
		// Current laid-out height of the container, which differs from the content height while
		// the user is pulling.
		return headerContainer.getHeight();
	}

	@Override
	public View getView() {
		return this;
	}

	private int contentHeight = 0;

	@Override
	public int getContentHeight() {
		return contentHeight;
	}

	@Override
	public void setContentVisible(boolean visible) {
		if (visible) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setOffset(int offset) {
	}

}
