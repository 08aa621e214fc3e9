package com.solvinia.circle.bean.ui;

import com.solvinia.chat.bean.PhotoSelectBean;

import java.io.Serializable;

/**
 * Pairs a selected photo with a display mode; the three MODE constants are the intended values.
 */
public class PostWavePhotoBean implements Serializable {
	
	private static final long serialVersionUID = -8531451618361261020L;
	
	public static final int MODE_PHOTO = 1;
	public static final int MODE_FOR_REMOVE = 2;
	public static final int MODE_FOR_ADD = 3;
	
	private PhotoSelectBean photo;
	/**
	 * Starts in MODE_PHOTO. setMode stores any int and does not check it against the constants.
	 */
	private int mode = MODE_PHOTO;
	
	public PhotoSelectBean getPhoto() {
		return photo;
	}
	public void setPhoto(PhotoSelectBean photo) {
		this.photo = photo;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
}
