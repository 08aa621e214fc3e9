/*
 * Extends ListView with pull-down-to-refresh through a CircleHomepageHeader and
 * pull-up-to-load-more through a CircleListViewFooter. onTouchEvent turns raw Y movement, divided
 * by PULL_RESISTANCE, into header height or footer bottom margin. On release it decides whether to
 * call the RefreshListener and starts a Scroller animation, which computeScroll applies frame by
 * frame to whichever view scrollDirection names. The refreshing and loadingMore flags block repeat
 * callbacks until onRefreshComplete or onLoadMoreComplete clears them. totalItemCount, cached in
 * onScroll, is how the list detects that its last row is visible.
 */
package com.solvinia.circle.ui.widget.homepagelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class TimelineListView extends ListView implements AbsListView.OnScrollListener {

    public static enum CircleListViewState {
        STATE_NORMAL, // init value
        STATE_READY_TO_REFRESH, STATE_REFRESH_ING, STATE_REFRESH_COMPLETE
    }

    // raw Y of the last touch event, -1 when unset
    private float lastTouchY = -1;

    // the real header view
    private CircleHomepageHeader header;

    // used for animation
    private Scroller scroller;

    /**
     * Receives progress during a pull while no refresh is running, and a cancel when a release
     * does not start a refresh.
     */
    private PullListener pullListener;

    /**
     * Values of scrollDirection, which tell computeScroll whether the Scroller drives the header
     * height or the footer margin.
     */
    private final static int SCROLL_HEADER = 0;

    private final static int SCROLL_FOOTER = 1;

    /**
     * Scroller animation length in milliseconds.
     */
    private final static int SCROLL_DURATION = 400;

    private RefreshListener refreshListener;

    /**
     * Footer margin in raw pixels, not dp. A margin above this value shows the ready hint, and
     * releasing there starts a load.
     */
    private final static int FOOTER_TRIGGER_DISTANCE = 50;

    /**
     * This count includes the header and footer rows, so last position equal to totalItemCount - 1
     * means the footer row is on screen.
     */
    private int totalItemCount;

    /**
     * divisor applied to the touch movement while pulling the header or footer
     */
    private final static float PULL_RESISTANCE = 1.8f;

    private int scrollDirection;

    /**
     * Defaults to false, so pulling the footer does nothing until setLoadMoreEnabled(true) is
     * called.
     */
    private boolean loadMoreEnabled;

    private boolean refreshEnabled = true;

    private boolean refreshing = false;

    /**
     * Makes repeated setAdapter calls add the footer only once.
     */
    private boolean footerAdded = false;

    private boolean loadingMore;

    private CircleListViewFooter footer;

    public TimelineListView(Context context) {
        super(context);
        init(context);
    }

    public TimelineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineListView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // Registering through super makes this view its own scroll listener, which keeps
        // totalItemCount current.
        super.setOnScrollListener(this);

        // init header
        this.header = new CircleHomepageHeader(context);
        // The header is added in init, before any adapter is set.
        addHeaderView(this.header.getView());

        // init footer
        this.footer = new CircleListViewFooter(context);
    }

    public void setAdapter(ListAdapter adapter) {
        if (!this.footerAdded) {
            this.footerAdded = true;
            this.addFooterView(this.footer);
        }
        super.setAdapter(adapter);
    }

    /* FEATURE ENABLE/DISABLE */
    public void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
        this.header.setContentVisible(this.refreshEnabled);
    }

    /**
     * Enabling resets loadingMore and the footer look. Disabling collapses the footer and drops
     * its click handler.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;

        // gone UI
        if (!this.loadMoreEnabled) {
            this.footer.hide();
            this.footer.setOnClickListener(null);
        } else {
            this.loadingMore = false;
            this.footer.show();
            this.footer.setState(CircleListViewFooter.STATE_NORMAL);
            this.footer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored while a load is in progress.
                    if (!loadingMore) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Only clears the flag and marks the header complete. The header height was already animated
     * back on release.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            this.header.setHeaderState(CircleListViewState.STATE_REFRESH_COMPLETE);
            this.refreshing = false;
        }
    }

    public void onLoadMoreComplete() {
        if (loadingMore) {
            this.loadingMore = false;
            this.footer.setState(CircleListViewFooter.STATE_NORMAL);
        }
    }

    /* CUSTOM ANIMATION */

    private void pullHeader(float delta) {
        // delta arrives already divided by PULL_RESISTANCE and is truncated to int. For example, a
        // 9 px finger move gives 9 / 1.8 = 5 px.
        int visibleHeight = (int) delta + header.getVisibleHeight();

        header.setVisibleHeight(visibleHeight);

        // During a refresh the header can still be dragged, but its state is left unchanged.
        if (this.refreshEnabled && !this.refreshing) { // ready for refreshing

            if (this.header.getVisibleHeight() > header.getMaxHeight()) {
                header.setHeaderState(CircleListViewState.STATE_READY_TO_REFRESH);
            } else {
                header.setHeaderState(CircleListViewState.STATE_NORMAL);
            }
        }
    }

    /**
     * Animates to the resting height, not to zero. For example, with 900 px visible and a 750 px
     * content height, it scrolls from 900 by -150 over 400 ms. It does nothing when the header is
     * already collapsed.
     */
    private void resetHeader() {
        int visibleHeight = header.getVisibleHeight();
        if (visibleHeight == 0)
            return;

        int finalHeight = header.getContentHeight();
        scrollDirection = SCROLL_HEADER;

        scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, SCROLL_DURATION);
        this.invalidate();
    }

    private void pullFooter(float delta) {

        // delta is positive when the finger moves up, because the caller negates deltaY.
        int margin = footer.getBottomMargin() + (int) delta;

        if (loadMoreEnabled && !loadingMore) {
            if (margin > FOOTER_TRIGGER_DISTANCE) {
                this.footer.setState(CircleListViewFooter.STATE_READY);
            } else {
                this.footer.setState(CircleListViewFooter.STATE_NORMAL);
            }
        }

        // Negative margins are dropped by setBottomMargin, so pulling back below zero leaves the
        // margin where it was.
        this.footer.setBottomMargin(margin);
    }

    /**
     * Animates the bottom margin back to 0 whenever it is positive.
     */
    private void resetFooter() {
        int bottomMargin = this.footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollDirection = SCROLL_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            this.invalidate();
        }
    }

    private void startLoadMore() {
        // The flag is set before the callback, so later taps or releases cannot start a second
        // load.
        loadingMore = true;

        footer.setState(CircleListViewFooter.STATE_LOADING);
        if (this.refreshListener != null) {
            this.refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks that no position is recorded yet. If a move arrives without a preceding down,
        // the first event seeds the position and its delta is 0.
        if (lastTouchY == -1) { // init position
            lastTouchY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // press on the screen

                // update current Y-axis
                lastTouchY = ev.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down the screen.
                final float deltaY = ev.getRawY() - lastTouchY;

                // update currentY
                lastTouchY = ev.getRawY();

                Rect frame = new Rect();
                this.header.getWindowVisibleDisplayFrame(frame);
                // visibleFrameHeight is the height of the visible window frame. The header is only
                // pulled when that frame is at least the content height.
                int visibleFrameHeight = frame.bottom - frame.top;

                // The header is resized only with the first row visible, and only when the finger
                // moves down or the header is already taller than its resting height, so an upward
                // move can shrink it back. The visible window frame must also be at least the
                // content height.
                if (getFirstVisiblePosition() == 0 && (deltaY > 0 || this.header.getVisibleHeight() > this.header.getContentHeight()) && visibleFrameHeight >= this.header.getContentHeight()) {
                    // pull header
                    pullHeader(deltaY / PULL_RESISTANCE);

                    // progress is the pixels pulled past the resting height, turned into a
                    // percentage of readyHeight. For example, 120 px over a 240 px readyHeight
                    // gives 50, and values above 100 mean a release will refresh.
                    int progress = this.header.getVisibleHeight() - this.header.getContentHeight();

                    if ((progress > 0) && !this.refreshing && this.pullListener != null) {
                        progress = progress * 100 / this.header.getReadyHeight();
                        this.pullListener.onPullProgress(progress);
                    }
                } else if (this.loadMoreEnabled && getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // pull footer
                    pullFooter(-deltaY / PULL_RESISTANCE);
                }

                break;

            // Reached for up, cancel and any other action that is not down or move. It clears the
            // stored touch position, so the next gesture starts fresh.
            default:
                lastTouchY = -1;

                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header was released taller than the maximum
                    // height. Otherwise the pull listener hears a cancel.
                    if (this.refreshEnabled && !this.refreshing && this.header.getVisibleHeight() > this.header.getMaxHeight()) {
                        this.refreshing = true;
                        this.header.setHeaderState(CircleListViewState.STATE_REFRESH_ING);

                        // notify refresh
                        if (this.refreshListener != null) {
                            this.refreshListener.onRefresh();
                        }

                    } else if (this.pullListener != null) {
                        // pull cancel
                        this.pullListener.onPullCancel();
                    }

                    // Runs in both cases, returning the header to its resting height while any
                    // refresh continues.
                    resetHeader();
                }

                // Load-more is checked only when the footer row is visible. The margin is always
                // animated back afterwards.
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (loadMoreEnabled && footer.getBottomMargin() > FOOTER_TRIGGER_DISTANCE && !loadingMore) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }

        // Events still reach ListView, so normal scrolling happens alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called while drawing. While the Scroller is running, its current Y is applied to the header
     * height or the footer margin, and postInvalidate asks for another frame until the animation
     * ends.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollDirection == SCROLL_HEADER) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }

            postInvalidate();
        }

        super.computeScroll();
    }

    public void setRefreshListener(RefreshListener l) {
        this.refreshListener = l;
    }

    public interface PullListener {
        public void onPullProgress(int progress);

        public void onPullCancel();
    }

    public interface RefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public PullListener getPullListener() {
        return pullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Exposes the header so callers can set the name and avatar and show or hide notifications.
     */
    public CircleHomepageHeader getHeader() {
        return header;
    }
}
