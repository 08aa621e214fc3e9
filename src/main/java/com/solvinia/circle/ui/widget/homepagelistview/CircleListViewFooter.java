/*
 * Shows a load-more footer under the list. The footer has three looks: a normal hint, a ready
 * hint, and a loading hint with a rotating progress view. TimelineListView picks the look with
 * setState as the user drags up. It moves the content by changing the bottom margin and later
 * animates that margin back to zero. hide and show collapse or restore the content height when
 * load-more is turned off or on.
 */
package com.solvinia.circle.ui.widget.homepagelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

public class CircleListViewFooter extends LinearLayout {

    /**
     * setState compares against these three ints. Any other value takes the normal branch.
     */
    public final static int STATE_NORMAL = 0;

    public final static int STATE_READY = 1;

    public final static int STATE_LOADING = 2;

    private Context context;

    private View contentView;

    private View progressBar;

    private TextView hintView;

    private Animation rotateAnimation;

    public CircleListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public CircleListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated without a parent, and its LayoutParams are set after it is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.common_view_pulllistview_footer, null);
        this.addView(moreView);

        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Both views are first made invisible and the rotation is stopped, so no look carries over.
     * READY then shows only the hint, LOADING starts the rotation and shows both views, and every
     * other value shows the normal hint.
     */
    public void setState(int state) {
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.clearAnimation();
        hintView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.startAnimation(rotateAnimation);
            progressBar.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_loading);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Negative heights are ignored and the previous margin stays, so a drag can never push the
     * margin below zero.
     */
    public void setBottomMargin(int height) {
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Zero height keeps the footer in the list but makes its content take no space. show restores
     * WRAP_CONTENT.
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
}
