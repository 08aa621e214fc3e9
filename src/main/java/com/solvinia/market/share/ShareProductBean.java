/*
 * Carries a share's title, content text, link and image URL as a plain Serializable bean, so it
 * can be stored in an Intent extra.
 */
package com.solvinia.market.share;

import java.io.Serializable;

public class ShareProductBean implements Serializable{
	private String title ;
	private String content ;
	private String url ;
	private String imageUrl ;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
