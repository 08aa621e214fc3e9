/*
 * A ListView that never intercepts move events, so during a drag the touch stream keeps going to
 * the touched child instead of being taken over by the list. Down, up, cancel and all other
 * actions keep ListView's normal interception.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 不拦截滑动事件的列表
 */
public class ApproveSearchList extends ListView {

	public ApproveSearchList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ApproveSearchList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ApproveSearchList(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean handle = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handle = super.onInterceptTouchEvent(ev);
			break;
		// Returning false for ACTION_MOVE is the only change; every other action goes to the
		// superclass.
		case MotionEvent.ACTION_MOVE:
			handle = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			handle = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			handle = super.onInterceptTouchEvent(ev);
			break;
		default:
			handle = super.onInterceptTouchEvent(ev);
			break;
		}
		return handle;
	}
}
