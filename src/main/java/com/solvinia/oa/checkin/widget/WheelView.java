/*
 * Shows the adapter's items as a vertical wheel and turns it by drag and fling. Touches go through
 * a GestureDetector: a drag calls doScroll directly, while a fling, and the snap that justify
 * starts, drive a Scroller whose steps computeScroll feeds to doScroll. doScroll folds whole items
 * of scrollOffset into currentItem, so scrollOffset stays under an item each way. Once the
 * Scroller stops, justify snaps to an item and the scrolling listeners hear a matching start and
 * finish.
 */
package com.solvinia.oa.checkin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a WheelAdapter. The item in the middle is the current one;
 * dragging or flinging turns the wheel, and it always comes to rest on an item.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	/** How far, in pixels, the wheel is turned past the current item (positive: towards later items). */
	private int scrollOffset;
	/**
	 * True from the first drag or fling until the wheel rests; computeScroll does nothing while it
	 * is false.
	 */
	private boolean scrolling;
	/**
	 * While a finger is down, computeScroll leaves the Scroller alone so the drag alone moves the
	 * wheel.
	 */
	private boolean touching;
	/**
	 * The Scroller Y already applied; its runs start at 0, so it is reset to 0 before each one.
	 */
	private int lastScrollY;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(CURRENT_TEXT_COLOR);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setFakeBoldText(true);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, textSize / 18));
		// For example, 18sp at density 2 gives textSize 36 and itemHeight 79.
		itemHeight = (int) (textSize * 2.2f);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that touching the wheel catches it; scrolling stays
				// true.
				if (scrolling) {
					scroller.forceFinished(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which turns the wheel towards
				// later items.
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The velocity is negated to match the sign of onScroll's distanceY; the wide
				// bounds leave the stops to doScroll.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				startScrolling();
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		// With no items this gives 0, since min(currentItem, -1) is raised back to 0; no listener
		// is told.
		currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index (clamped to the adapter's range) and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		// With no items nothing changes and no listener is called.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		// Listeners hear only the change from resting to moving, not each onScroll call.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Turns the wheel by delta pixels, passing whole items into the current item. The wheel stops
	 * at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += delta;
		// Division truncates towards zero: itemHeight 100, item 3, offset 250 gives target 5 and
		// leaves offset 50; offset -150 gives target 2 and leaves -50.
		int target = Math.max(0, Math.min(currentItem + scrollOffset / itemHeight, count - 1));
		scrollOffset -= (target - currentItem) * itemHeight;
		// past the first or last item the wheel gives by half an item at most
		if (target == 0) {
			scrollOffset = Math.max(scrollOffset, -itemHeight / 2);
		}
		if (target == count - 1) {
			scrollOffset = Math.min(scrollOffset, itemHeight / 2);
		}
		if (target != currentItem) {
			setCurrentItem(target);
		}
		// A fling pushing past an end stops here, so justify can pull the wheel back.
		if ((currentItem == 0 && scrollOffset < 0 && delta < 0) || (currentItem == count - 1 && scrollOffset > 0 && delta > 0)) {
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * Brings the wheel to rest on the nearest item.
	 */
	private void justify() {
		// Snaps back by default; offset 70 of 100, with a later item, moves 30 forward instead,
		// and doScroll then makes that item current.
		int distance = -scrollOffset;
		if (scrollOffset > itemHeight / 2 && currentItem < itemsCount() - 1) {
			distance = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2 && currentItem > 0) {
			distance = -itemHeight - scrollOffset;
		}
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, 300);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		// A justify scroll started without a drag or fling does not run, since scrolling is still
		// false.
		if (!scrolling || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller gives a position from its start, so only the step since the last frame
			// is applied.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			postInvalidate();
		} else if (scrollOffset != 0) {
			justify();
		} else {
			finishScrolling();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		// touching is tracked before this return so computeScroll still pauses for a finger on a
		// disabled wheel.
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A fling leaves the Scroller running, and computeScroll justifies when it ends;
			// otherwise the snap starts here.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Wide enough for the longest item plus two characters, at least four, measured in the
			// width of "0".
			int length = adapter == null ? 4 : Math.max(4, adapter.getMaximumLength());
			width = (int) (currentPaint.measureText("0") * (length + 2));
		}
		int height = itemHeight * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset that puts the text's vertical middle on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row each side so rows sliding in at the edges are drawn: 5 visible items draw
		// seven rows.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			// Bold goes to whichever row is within half an item of the centre, which may be a
			// neighbour mid-turn.
			boolean current = Math.abs(y - centerY) < itemHeight / 2f;
			canvas.drawText(text, centerX, y + baseline, current ? currentPaint : textPaint);
		}
	}
}
