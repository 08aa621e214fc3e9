/*
 * GridView whose touch handling forwards only press and release, so tapping still selects an item
 * while dragging never scrolls the grid.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 只处理按下和抬起事件、不响应滑动的GridView
 */
public class NoScrollGridView extends GridView {
	private float touchStartX;
	private float touchStartY;
	private float touchLastX;
	private float touchLastY;
	private boolean intercepting = false;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			result = super.onTouchEvent(ev);
			break;
		// Move events return false without reaching GridView, as do cancel and any other action
		// not listed.
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}
}
