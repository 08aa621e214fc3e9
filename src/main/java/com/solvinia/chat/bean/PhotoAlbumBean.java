/*
 * Holds one photo album for a picker: its name, its PhotoSelectBean entries and whether the album
 * is selected.
 */
package com.solvinia.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册数据bean com.solvinia.chat.bean.PhotoAlbumBean
 */

public class PhotoAlbumBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String albumName;// 相册名称
	private List<PhotoSelectBean> imageList;
	/**
	 * Nothing here derives imageNum from imageList; the count is set separately by whoever fills
	 * the bean.
	 */
	public int imageNum = 0;
	private boolean isSelected ;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<PhotoSelectBean> getImageList() {
		return imageList;
	}

	public void setImageList(List<PhotoSelectBean> imageList) {
		this.imageList = imageList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
