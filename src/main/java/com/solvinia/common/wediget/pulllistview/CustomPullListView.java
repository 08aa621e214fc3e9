/*
 * Extends a list view with a load-more footer that the user reveals by dragging upward at the end
 * of the list, or by tapping it. The damped drag distance becomes the footer's height, and
 * crossing the trigger height toggles the footer's ready state. On release, a ready footer starts
 * a load through the LoadListener, and the footer animates back to zero height. The loading flag
 * blocks repeat loads until onLoadComplete clears it. The list listens to its own scroll events to
 * track the item count and passes each one on to the client's listener.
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

public class CustomPullListView extends ListView implements AbsListView.OnScrollListener {

	private final static int 
		SCROLL_DURATION = 400,//弹簧回升(隐藏footer)的时间 
		FOOTER_TRIGGER_HEIGHT = 50;//触发底部"正在加载"的高度 
	
	/**
	 * For example, a 36 px drag adds 20 px of footer.
	 */
	private final static float OFFSET_RATIO = 1.8f;// 拖动距离的阻尼比例 
	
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
	 * Holds the previous raw y between move events; -1 means the next event only sets the starting
	 * point.
	 */
	private float lastRawY = -1;
	
	/** 滚动控制方式 */
	private int scrollMode;

	private boolean footerAdded = false;
	
	public enum PullListViewState {
		STATE_NORMAL, 			//普通状态
		STATE_READY_TO_REFRESH, //可以刷新的状态 
		STATE_REFRESH_ING, 		//正在加载
		STATE_REFRESH_COMPLETE 	//刷新完成
	};

	public CustomPullListView(Context context) {
		super(context);
		initViews(context);
	}

	public CustomPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CustomPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Set on the superclass because this class overrides setOnScrollListener to keep the
		// client's listener separately; the list then forwards each callback to it.
		super.setOnScrollListener(this);
		footer = new PullListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag keeps repeated setAdapter calls from adding a second footer; adding it first
		// places the footer after all adapter rows.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启和关闭列表的底部加载功能
	 * @param enable
	 */
	public void setPullEnabled(boolean enable) {
		pullEnabled = enable;
		if (!pullEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// Enabling clears any pending load state and makes the footer tappable, though a tap
			// is ignored while loading.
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
	 * 加载结束,则取消当前的加载状态，恢复底部状态 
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
		// Adds the truncated delta to the currently exposed height; above 50 the footer shows
		// ready and at 50 or less it shows normal, but the state is left alone while loading or
		// disabled.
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
			// Marks the scroller as driving the footer; the animation goes from the current height
			// to 0 in 400 ms.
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
		// Seeds the tracker when a gesture arrives without a down event having been seen here.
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
			// For example, at the last row with a hidden footer, a 9 px upward move gives deltaY
			// -9 and exposes 5 px; a downward move is ignored until the footer is showing.
			if (pullEnabled && getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getVisibleHeight() > 0 || deltaY < 0)) {
				updateFooterOffset(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			lastRawY = -1;
			// On release or cancel, a footer pulled past the trigger starts loading, and any
			// exposed footer springs back, even while a load is running.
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
		if (scroller.computeScrollOffset()) {
			// Copies the animated y into the footer height each frame and schedules the next frame
			// until the scroller finishes.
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
		// Kept so touch handling can tell when the final position, the footer, is on screen.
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
	 * 拦截测量，在上下滑与左右滑动之间作出选择
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Resets the accumulated travel at each new gesture, so the comparison covers only
			// this touch.
			touchDeltaY = touchDeltaX = 0;
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();
			touchDeltaX += Math.abs(x - lastTouchX);//左右滑  
			touchDeltaY += Math.abs(y - lastTouchY);//上下滑  
			lastTouchX = x;
			lastTouchY = y;
			
			if (touchDeltaX > touchDeltaY) {//左右大于上下时不拦截  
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
