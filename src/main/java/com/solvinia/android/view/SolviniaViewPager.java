/*
 * ViewPager that hands touches to the base class only while swiping is enabled; otherwise it
 * neither intercepts nor consumes them, so they reach child views instead.
 */
package com.solvinia.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 公开接口，允许关闭View Pager维的滑动
 *
 */
public class SolviniaViewPager extends ViewPager {

	/**
	 * Defaults to false, so swiping stays off until setSwipeEnabled(true) is called.
	 */
	private boolean swipeEnabled;
	
	public SolviniaViewPager(Context context) {
		super(context);
	}
	
	public SolviniaViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isSwipeEnabled()) {
			return super.onTouchEvent(event);
		}
		
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ( this.isSwipeEnabled()) {
			return super.onInterceptTouchEvent(event);
		}
		
		return false;
	}
	
	public boolean isSwipeEnabled() {
		return this.swipeEnabled;
	}
	
	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}
}
