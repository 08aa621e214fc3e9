package com.solvinia.chat.bean;

import java.io.Serializable;

/**
 * One picture of the photo picker: its uri, whether it is ticked, and the server path once
 * uploaded.
 */
public class PhotoSelectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uri;
	private boolean selected;
	private String thumbnailPath;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

}
