package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Android pull-to-refresh library: a vertical layout holding a list (the
 * refreshable view) with a loading layout hidden above it and another below it. Pulling down at
 * the top of the list, or up at its end, past the height of the loading layout starts a refresh
 * and calls the refresh listener; the loading layout stays in view until onRefreshComplete.
 * The listener for the last item becoming visible is called when scrolling stops there.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * Called when a pull from the top (down) or from the end (up) starts a refresh.
     */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called when the list stops scrolling with its last item in view.
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The labels shown by the loading layouts.
     */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private static final float FRICTION = 2.0f;
    private static final int LOADING_LAYOUT_HEIGHT_DP = 60;

    private static final String PULL_LABEL = "Pull to refresh";
    private static final String RELEASE_LABEL = "Release to refresh";
    private static final String REFRESHING_LABEL = "Loading...";

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int loadingLayoutHeight;
    private final int touchSlop;

    private int state = STATE_RESET;
    /** True while pulling down from the top, false while pulling up from the end. */
    private boolean pullingDown;
    private boolean beingDragged;
    private float initialY;

    private OnRefreshListener2<T> onRefreshListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loadingLayoutHeight = (int) (LOADING_LAYOUT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The negative margins keep the loading layouts just outside the view, so the list fills
        // it; scrolling this layout brings one of them in.
        headerLayout = new LoadingLayout(context);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight);
        headerParams.topMargin = -loadingLayoutHeight;
        addView(headerLayout, headerParams);

        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerLayout = new LoadingLayout(context);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight);
        footerParams.bottomMargin = -loadingLayoutHeight;
        addView(footerLayout, footerParams);

        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    /**
     * Ends a refresh: the loading layouts go out of view and pulling works again.
     */
    public void onRefreshComplete() {
        state = STATE_RESET;
        beingDragged = false;
        headerLayout.setLabel(PULL_LABEL);
        footerLayout.setLabel(PULL_LABEL);
        scrollTo(0, 0);
    }

    private boolean isReadyForPullDown() {
        if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
            return true;
        }
        return refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
    }

    private boolean isReadyForPullUp() {
        int count = refreshableView.getCount();
        int childCount = refreshableView.getChildCount();
        if (count == 0 || childCount == 0) {
            return true;
        }
        return refreshableView.getLastVisiblePosition() == count - 1
                && refreshableView.getChildAt(childCount - 1).getBottom()
                        <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfReady(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfReady(event.getY());
                }
                if (beingDragged) {
                    pull(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop in a direction the list can be
     * pulled in. While the list can't be pulled that way the start point follows the finger, so a
     * pull counts only from where the list reached its top or end.
     */
    private void startDragIfReady(float y) {
        float dy = y - initialY;
        if (dy != 0 && (dy > 0 ? isReadyForPullDown() : isReadyForPullUp())) {
            if (Math.abs(dy) > touchSlop) {
                pullingDown = dy > 0;
                beingDragged = true;
                initialY = y;
            }
        } else {
            initialY = y;
        }
    }

    private void pull(float y) {
        int distance = Math.round((y - initialY) / FRICTION);
        LoadingLayout layout = pullingDown ? headerLayout : footerLayout;
        // Only the side being pulled can come into view.
        distance = pullingDown ? Math.max(distance, 0) : Math.max(-distance, 0);
        scrollTo(0, pullingDown ? -distance : distance);
        if (distance >= loadingLayoutHeight) {
            state = STATE_RELEASE_TO_REFRESH;
            layout.setLabel(RELEASE_LABEL);
        } else {
            state = STATE_PULLING;
            layout.setLabel(PULL_LABEL);
        }
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        LoadingLayout layout = pullingDown ? headerLayout : footerLayout;
        layout.setLabel(REFRESHING_LABEL);
        scrollTo(0, pullingDown ? -loadingLayoutHeight : loadingLayoutHeight);
        if (onRefreshListener != null) {
            if (pullingDown) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * A loading layout: the state label over the last-updated label.
     */
    private static class LoadingLayout extends LinearLayout {

        private final TextView label;
        private final TextView lastUpdatedLabel;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            label = new TextView(context);
            label.setText(PULL_LABEL);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            lastUpdatedLabel = new TextView(context);
            lastUpdatedLabel.setVisibility(View.GONE);
            addView(lastUpdatedLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void setLabel(CharSequence text) {
            label.setText(text);
        }

        void setLastUpdatedLabel(CharSequence text) {
            lastUpdatedLabel.setText(text);
            lastUpdatedLabel.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
