/*
 * A Scroller whose scrolls always last the stored duration, 500 ms unless setDuration changes it;
 * both startScroll overloads forward to the five-argument super call with that value.
 */
package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

	private int duration = 500;
	
	public DurationScroller(Context context) {
		super(context);
	}

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration argument is discarded in favour of the field.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
