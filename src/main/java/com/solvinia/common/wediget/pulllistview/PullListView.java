package com.solvinia.common.wediget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.huhoochat.R;

/**
 * ListView with a pull-down refresh header and a pull-up (or tap) load-more footer. Pulling the
 * header past its content height and releasing calls PullListListener.onRefresh; pulling the
 * footer past FOOTER_TRIGGER_HEIGHT at the end of the list, or tapping it, calls onLoadMore.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	private final static int SCROLL_HEADER = 0, SCROLL_FOOTER = 1;
	private final static int SCROLL_DURATION = 400, FOOTER_TRIGGER_HEIGHT = 50;
	/**
	 * Finger travel is divided by this ratio, e.g. a 90 px drag opens the header by 50 px.
	 */
	private final static float OFFSET_RATIO = 1.8f;

	public enum PullListViewState {
		STATE_NORMAL, STATE_READY_TO_REFRESH, STATE_REFRESH_ING, STATE_REFRESH_COMPLETE
	};

	private Scroller scroller;
	private OnScrollListener scrollListener;
	private PullListListener pullListListener;

	private PullHeader header;
	private PullListViewFooter footer;

	private boolean refreshEnabled = true, refreshing;
	private boolean loadEnabled, loading;
	private boolean footerAdded = false;
	private int totalItemCount;
	private float lastRawY = -1;
	private int scrollMode;

	public PullListView(Context context) {
		super(context);
		initViews(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// setOnScrollListener is overridden to keep the caller's listener; this view still needs
		// onScroll for totalItemCount.
		super.setOnScrollListener(this);

		header = new ArrowRefreshingHeader(context);
		// Added before any adapter, so the header is always position 0.
		addHeaderView(header.getView());

		footer = new PullListViewFooter(context);
		// Load-more is off until setPullLoadEnable(true).
		footer.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag keeps repeated setAdapter calls from adding a second footer.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullListListener(PullListListener l) {
		pullListListener = l;
	}

	public void setPullListener(PullListListener l) {
		setPullListListener(l);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		header.setContentVisible(enable);
	}

	public void setPullRefreshEnabled(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setRefreshEnabled(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (!loadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// Re-enabling drops an unfinished load, so the footer accepts a new trigger.
			loading = false;
			footer.show();
			footer.setState(PullListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading) {
						startLoadMore();
					}
				}
			});
		}
	}

	public void setPullLoadEnabled(boolean enable) {
		setPullLoadEnable(enable);
	}

	public void setLoadMoreEnabled(boolean enable) {
		setPullLoadEnable(enable);
	}

	/**
	 * Ends a running refresh and closes the header.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.setState(PullListViewState.STATE_REFRESH_COMPLETE);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a running load-more and restores the footer hint.
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(PullListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Shows time as the last refresh time in the header.
	 */
	public void setRefreshTime(String time) {
		TextView timeView = (TextView) header.getView().findViewById(R.id.xlistview_header_time);
		if (timeView != null) {
			timeView.setText(time);
		}
	}

	private void updateHeaderHeight(float delta) {
		// getHeaderHeight reports the laid-out height, so the new height is kept locally.
		int height = (int) delta + header.getHeaderHeight();
		header.setHeight(height);
		header.setOffset(height);
		if (refreshEnabled && !refreshing) {
			if (height > header.getContentHeight()) {
				header.setState(PullListViewState.STATE_READY_TO_REFRESH);
			} else {
				header.setState(PullListViewState.STATE_NORMAL);
			}
		}
		// keeps the header at the top while it grows
		setSelection(0);
	}

	/**
	 * Closes the header, or while refreshing shrinks it to its content height.
	 */
	private void resetHeaderHeight() {
		int height = header.getHeaderHeight();
		if (height == 0) {
			return;
		}
		if (refreshing && height <= header.getContentHeight()) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > header.getContentHeight()) {
			finalHeight = header.getContentHeight();
		}
		scrollMode = SCROLL_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A positive delta grows the footer and a negative delta shrinks it.
		int height = footer.getVisibleHeight() + (int) delta;
		if (loadEnabled && !loading) {
			if (height > FOOTER_TRIGGER_HEIGHT) {
				footer.setState(PullListViewFooter.STATE_READY);
			} else {
				footer.setState(PullListViewFooter.STATE_NORMAL);
			}
		}
		footer.setVisibleHeight(height);
	}

	private void resetFooterHeight() {
		int height = footer.getVisibleHeight();
		if (height > 0) {
			scrollMode = SCROLL_FOOTER;
			scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Set before notifying, so a stopLoadMore called synchronously by the listener clears it.
		loading = true;
		footer.setState(PullListViewFooter.STATE_LOADING);
		if (pullListListener != null) {
			pullListListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// -1 means no baseline, so the first event of a gesture yields a zero delta.
		if (lastRawY == -1) {
			lastRawY = event.getRawY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getRawY() - lastRawY;
			lastRawY = event.getRawY();
			if (refreshEnabled && getFirstVisiblePosition() == 0
					&& (header.getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (loadEnabled && getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getVisibleHeight() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// Up, cancel and other actions end the gesture.
			lastRawY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (refreshEnabled && !refreshing
						&& header.getHeaderHeight() > header.getContentHeight()) {
					// Set before notifying, so a stopRefresh called synchronously takes effect.
					refreshing = true;
					header.setState(PullListViewState.STATE_REFRESH_ING);
					if (pullListListener != null) {
						pullListListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (loadEnabled && !loading
						&& footer.getVisibleHeight() > FOOTER_TRIGGER_HEIGHT) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollMode == SCROLL_HEADER) {
				header.setHeight(scroller.getCurrY());
				header.setOffset(scroller.getCurrY());
			} else {
				footer.setVisibleHeight(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the last-item checks in onTouchEvent; it counts the header and footer rows.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface PullListListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
