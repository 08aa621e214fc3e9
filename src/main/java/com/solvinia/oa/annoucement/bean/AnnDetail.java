/*
 * Holds what the announcement view reply carries under ext, filled through the setters, with
 * unknown keys skipped by the marker interface.
 */
package com.solvinia.oa.annoucement.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.util.List;

/**
 * One announcement: its HTML content and its attachments.
 */
public class AnnDetail implements FieldIngnorableJsonBean {

	private String notice_content;

	/**
	 * Stays null when the reply has no notice_attaches key, so callers check before iterating.
	 */
	private List<AnnAttach> notice_attaches;

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public List<AnnAttach> getNotice_attaches() {
		return notice_attaches;
	}

	public void setNotice_attaches(List<AnnAttach> notice_attaches) {
		this.notice_attaches = notice_attaches;
	}
}
