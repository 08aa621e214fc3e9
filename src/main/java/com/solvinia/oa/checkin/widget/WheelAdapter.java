package com.solvinia.oa.checkin.widget;

/**
 * Source of item texts for a wheel, indexed from 0.
 */
public interface WheelAdapter {
	/** @return the item text at the given index */
	String getItem(int index);
	
	/** @return the items count */
	int getItemsCount();
	
	/** @return the maximum length of item in symbols */
	int getMaximumLength();

}
