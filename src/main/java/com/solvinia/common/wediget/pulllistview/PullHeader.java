package com.solvinia.common.wediget.pulllistview;

import android.view.View;

/**
 * Header of a PullListView. The list changes its visible height while the user pulls and tells it
 * the refresh state.
 */
public interface PullHeader {

	void setState(PullListView.PullListViewState state);

	/**
	 * Sets the visible height of the header; values below 0 count as 0.
	 */
	void setHeight(int height);

	/**
	 * Current visible height.
	 */
	int getHeaderHeight();

	/**
	 * The view the list adds as its header.
	 */
	View getView();

	/**
	 * Height of the content; a pull beyond it makes the header ready to refresh.
	 */
	int getContentHeight();

	void setContentVisible(boolean visible);

	/**
	 * How far the header is pulled open, in pixels.
	 */
	void setOffset(int offset);
}
