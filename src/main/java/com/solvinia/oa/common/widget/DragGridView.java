/*
 * Rearranges grid cells by dragging a translucent floating copy. A long-press runnable starts the
 * drag by hiding the pressed cell and adding an image window through WindowManager; hover updates
 * hide the cell under the pointer, re-show the previous one and report the swap to an
 * OnDragListener; a repeating scroll runnable nudges the grid near the edges. endDrag cancels both
 * runnables, restores the hidden cell and removes the floating image.
 */
package com.solvinia.oa.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DragGridView extends GridView
{
	private int statusBarHeight;
	/**
	 * Pixel offset applied per scroll tick; the scroll runnable reposts itself every 25 ms while
	 * the pointer is outside the edges.
	 */
	private static final int SCROLL_STEP = 80;
	private Vibrator vibrator;
	private WindowManager windowManager;
	private long longPressDelay = 1000L;

	public boolean dragging = false;
	private View pressedView = null;
	private ImageView dragView;

	private WindowManager.LayoutParams windowParams;

	private Handler handler = new Handler();
	private OnDragListener dragListener;

	private Bitmap dragBitmap;

	private int downX;
	private int downY;
	private int touchX;
	private int touchY;
	private int touchOffsetX;
	private int touchOffsetY;
	private int topEdge;
	private int bottomEdge;
	/**
	 * Adapter position of the cell currently hidden as the drag slot; updateHoverPosition moves it
	 * as the pointer crosses cells.
	 */
	private int dragPosition;
	private int dragOffsetX;
	private int dragOffsetY;

	public interface OnDragListener
	{
		/**
		 * Called when a drag operation is begin or end.
		 * 
		 * @param enable
		 *            true if this view had been in drag status, otherwise
		 *            false.
		 */
		public void onDragStateChanged(boolean enable);

		public void onPositionSwapped(int fromPosition, int toPosition);
	}

	/**
	 * Enters drag mode only if a pressed cell was recorded: vibrates for 50 ms, hides that cell
	 * and places the floating image at the down point.
	 */
	private Runnable longPressRunnable = new Runnable()
	{
		public void run()
		{
			if (pressedView != null)
			{
				dragging = true;
				vibrator.vibrate(50L);
				pressedView.setVisibility(View.INVISIBLE);
				createDragImage(dragBitmap, downX, downY);
			}
		}
	};

	/**
	 * Outside the edges it reposts itself with an offset of SCROLL_STEP; inside them it cancels
	 * itself. The drag-slot cell is scrolled to its top plus that offset, so with its top at 300
	 * and the pointer below bottomEdge it goes to 220. If the cell is off screen, the floating
	 * image is removed instead.
	 */
	private Runnable scrollRunnable = new Runnable()
	{
		public void run()
		{
			int i = 0;
			if (touchY > bottomEdge)
			{
				i = -1 * SCROLL_STEP;
				handler.postDelayed(scrollRunnable, 25L);
			}
			else if (touchY < topEdge)
			{
				i = SCROLL_STEP;
				handler.postDelayed(scrollRunnable, 25L);
			}
			else
			{
				i = 0;
				handler.removeCallbacks(scrollRunnable);
			}

			updateHoverPosition(touchX, touchY);

			View view = getChildAt(dragPosition - getFirstVisiblePosition());
			if (view == null)
			{
				removeDragImage();
			}
			else
			{
				smoothScrollToPositionFromTop(dragPosition, i + view.getTop());
			}

		}
	};

	public DragGridView(Context context)
	{
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The status bar height is read once here; getStatusBarHeight casts the context to Activity,
	 * so an Activity context is required.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
	}

	public void setDragListener(OnDragListener dragListener)
	{
		this.dragListener = dragListener;
	}

	public void setLongPressDelay(long delay)
	{
		this.longPressDelay = delay;
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	private boolean isPointInView(View child, int x, int y)
	{
		if (child == null)
		{
			return false;
		}
		int left = child.getLeft();
		int top = child.getTop();
		return (x >= left) && (x <= (left + child.getWidth())) && (y >= top)
				&& (y <= (top + child.getHeight()));
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	/**
	 * The floating copy lives in its own window, placed at the touch point shifted by both offset
	 * pairs and raised by the status bar height; the not-focusable and not-touchable flags keep
	 * input going to the grid. onDragMove relies on the windowParams and dragView set here.
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY)
	{
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = downX - touchOffsetX + dragOffsetX;
		windowParams.y = downY - touchOffsetY + dragOffsetY - statusBarHeight;
		windowParams.alpha = 0.55f;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		windowManager.addView(dragView, windowParams);
	}

	private void removeDragImage()
	{
		if (dragView != null)
		{
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	private void onDragMove(int x, int y)
	{
		windowParams.x = x - touchOffsetX + dragOffsetX;
		windowParams.y = y - touchOffsetY + dragOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragView, windowParams);
		updateHoverPosition(x, y);

		handler.post(scrollRunnable);
	}

	/**
	 * When the pointer is over a valid cell other than dragPosition, say dragPosition 2 and
	 * pointer on 5, cell 5 is hidden, cell 2 is shown, the listener gets (2, 5) and dragPosition
	 * becomes 5. If either cell has no visible child view, the drag image is removed and nothing
	 * else changes.
	 */
	private void updateHoverPosition(int x, int y)
	{
		int position = pointToPosition(x, y);
		int itemPosition = position;

		if ((itemPosition != dragPosition) && (itemPosition != AdapterView.INVALID_POSITION))
		{
			View object1 = getChildAt(itemPosition - getFirstVisiblePosition());
			if (object1 == null)
			{
				removeDragImage();
				return;
			}
			View object2 = getChildAt(dragPosition - getFirstVisiblePosition());
			if (object2 == null)
			{
				removeDragImage();
				return;
			}
			object1.setVisibility(View.INVISIBLE);
			object2.setVisibility(View.VISIBLE);
			if (dragListener != null)
			{
				dragListener.onPositionSwapped(dragPosition, itemPosition);
			}
			dragPosition = itemPosition;
		}
	}

	/**
	 * The drag-slot cell is made visible again when it is on screen; the floating image is removed
	 * either way.
	 */
	private void resetDraggedItem()
	{
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view == null)
		{
			removeDragImage();
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			removeDragImage();
		}
	}

	/**
	 * Uses the top of the visible display frame; when that is 0 it reads the system
	 * status_bar_height dimension by reflection, and if that fails the result stays 0.
	 */
	private static int getStatusBarHeight(Context context)
	{
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (statusBarHeight == 0)
		{
			try
			{
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST spec with a very large size lets the grid measure the full height of all its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void endDrag()
	{
		System.out.println("MotionEvent.ACTION_UPxxxx");
		// The drag listener is notified only if one is set.
		if (handler != null && longPressRunnable != null && scrollRunnable != null)
		{
			// Pending long-press and scroll callbacks are cancelled first so neither fires after
			// the drag has ended.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(scrollRunnable);
			resetDraggedItem();
			dragging = false;
			if (dragListener != null)
			{
				dragListener.onDragStateChanged(dragging);
			}
		}
	}

}
