/*
 * A list view that adds a footer which the user can drag up past the last row, or tap, to ask for
 * more items. Touch moves at the end of the list grow the footer by a damped amount and switch it
 * between normal and ready states. Releasing past the trigger height starts loading, and the
 * footer then springs back to zero height through a Scroller that computeScroll applies frame by
 * frame. Loading stays on until the client calls onLoadComplete. Scroll callbacks go through the
 * list itself to keep the item count current, then on to any listener the client sets.
 */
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

public class CorpHomePullListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Spring-back takes 400 ms; the footer must be exposed by more than 50 px to count as ready.
	 */
	private final static int SCROLL_DURATION = 400, FOOTER_TRIGGER_HEIGHT = 50;
	/**
	 * A finger movement of 1.8 px exposes 1 px of footer.
	 */
	private final static float OFFSET_RATIO = 1.8f;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;

	private Scroller scroller;
	private OnScrollListener scrollListener;
	private LoadListener loadListener;

	private PullListViewFooter footer;
	private boolean pullEnabled, loading;
	private int totalItemCount;
	private float touchDeltaX, touchDeltaY;
	private float lastTouchX, lastTouchY;

	/**
	 * -1 means no touch is being tracked; onTouchEvent seeds it from the next event.
	 */
	private float lastRawY = -1;
	private int scrollMode;

	private boolean footerAdded = false;
	
	public enum PullListViewState {
		STATE_NORMAL, STATE_READY_TO_REFRESH, STATE_REFRESH_ING, STATE_REFRESH_COMPLETE
	};

	public CorpHomePullListView(Context context) {
		super(context);
		initViews(context);
	}

	public CorpHomePullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CorpHomePullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Registered on the superclass so that the override below, which only stores the client's
		// listener, does not replace it.
		super.setOnScrollListener(this);
		footer = new PullListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Guards against adding the footer twice when the adapter is set again; it is added before
		// the adapter is handed over, so the footer ends up as the final list position.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullEnabled(boolean enable) {
		pullEnabled = enable;
		if (!pullEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			loading = false;
			footer.show();
			footer.setState(STATE_NORMAL);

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

	/**
	 * Clients call this after onLoadMore finishes; until then the loading flag stops both drag and
	 * tap from starting another load.
	 */
	public void onLoadComplete() {
		if (loading) {
			loading = false;
			footer.setState(STATE_NORMAL);
		}
	}

	@Deprecated
	public void setFooterHint(String hint) {
	}

	private void notifyScrollAttached() {
		if (scrollListener instanceof ScrollAttachListener) {
			((ScrollAttachListener) scrollListener).attachTo(this);
		}
	}

	private void updateFooterOffset(float delta) {
		// The delta is truncated toward zero: with the footer at 50, a raw upward move of 2 px
		// gives 2 / 1.8 = 1.11, so the offset becomes 51 and the state becomes ready; at exactly
		// 50 it stays normal.
		int offset = footer.getVisibleHeight() + (int) delta;
		if (pullEnabled && !loading) {
			if (offset > FOOTER_TRIGGER_HEIGHT) {
				footer.setState(STATE_READY);
			} else {
				footer.setState(STATE_NORMAL);
			}
		}
		footer.setVisibleHeight(offset);
	}

	private void resetFooter() {
		int height = footer.getVisibleHeight();
		if (height > 0) {
			// Any nonzero mode makes computeScroll copy the scroller's y into the footer height;
			// the scroll runs from the current height down to 0.
			scrollMode = 1;
			scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		loading = true;
		footer.setState(2);
		if (loadListener != null) {
			loadListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
			// A move pulls the footer only when the last position is visible and either the footer
			// is already exposed or the finger moves up; a downward move on an exposed footer
			// shrinks it.
			if (pullEnabled && getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getVisibleHeight() > 0 || deltaY < 0)) {
				updateFooterOffset(-deltaY / OFFSET_RATIO);
			}
			break;
		// Every action other than down and move, such as up or cancel, ends the gesture: a footer
		// pulled past the trigger starts loading, and then it springs back.
		default:
			lastRawY = -1;
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullEnabled
						&& footer.getVisibleHeight() > FOOTER_TRIGGER_HEIGHT && !loading) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the scroller animates; postInvalidate asks for the next frame, and
		// the attached listener is told of every step.
		if (scroller.computeScrollOffset()) {
			if (scrollMode != STATE_NORMAL) {
				footer.setVisibleHeight(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollAttached();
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
		// Cached for the last-row checks in onTouchEvent; this count includes the footer view.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setLoadListener(LoadListener l) {
		loadListener = l;
	}

	/**
	 * 拦截判断：左右滑动大于上下滑动时不拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Travel is summed as absolute distance since the down event: moves of (10, 3) then
			// (5, 4) give 15 horizontal against 7 vertical, so the list leaves the gesture to its
			// children.
			touchDeltaY = touchDeltaX = 0;
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();
			touchDeltaX += Math.abs(x - lastTouchX);
			touchDeltaY += Math.abs(y - lastTouchY);
			lastTouchX = x;
			lastTouchY = y;
			if (touchDeltaX > touchDeltaY) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface LoadListener {

		public void onPullCancel();

		public void onLoadMore();
	}

	public interface ScrollAttachListener extends OnScrollListener {
		void attachTo(View view);
	}
}
