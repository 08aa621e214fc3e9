/*
 * A view pager that tells a registered drag grid to finish its drag when a touch gesture ends,
 * while still paging normally.
 */
package com.solvinia.common.wediget.pulllistview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solvinia.oa.common.widget.DragGridView;

public class MyViewPage extends ViewPager {
	
	DragGridView dragGridView;

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
				
			// Any action besides down and move, such as up or cancel, calls endDrag when a grid is
			// set; paging still receives the event.
			default:
				if (null != dragGridView) {
					dragGridView.endDrag();
				}
		}
		return super.onTouchEvent(ev);
	}

	public void setDragGridView(DragGridView dragGridView) {
		this.dragGridView = dragGridView;
	}

}
