package com.solvinia.oa.annoucement.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.io.Serializable;

/**
 * Announcement row from the list API. Every field is a String, including ids, flags and times, so
 * callers parse them where needed. Serializable means any new field type must be serializable too.
 */
public class AnnListItem implements FieldIngnorableJsonBean, Serializable{
	
	private String notice_id;

	/**
	 * Shown as the body text of a list row.
	 */
	private String notice_excerpt;

	/**
	 * Kept as strings, like the cid and wid string arguments AnnouncementApi sends.
	 */
	private String notice_cid;

	private String notice_wid;

	private String notice_cat_id;
	
	/**
	 * Shown as the row title in the announcement list.
	 */
	private String notice_title;

	private String notice_listorder;

	/**
	 * AnnouncementListAdapter parses this with the pattern yyyy-MM-dd HH:mm:ss, so it must arrive
	 * in that shape.
	 */
	private String notice_create_time;
	
	private String notice_update_time;

	/**
	 * Kept as the raw server string, not a boolean.
	 */
	private String notice_has_attach;
	
	private String notice_delete_at;

	/**
	 * Shown in the list after the 发布人: prefix.
	 */
	private String notice_worker_name;

	/**
	 * @return the notice_id
	 */
	public String getNotice_id() {
		return notice_id;
	}

	/**
	 * @param notice_id the notice_id to set
	 */
	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	/**
	 * @return the notice_excerpt
	 */
	public String getNotice_excerpt() {
		return notice_excerpt;
	}

	/**
	 * @param notice_excerpt the notice_excerpt to set
	 */
	public void setNotice_excerpt(String notice_excerpt) {
		this.notice_excerpt = notice_excerpt;
	}

	/**
	 * @return the notice_cid
	 */
	public String getNotice_cid() {
		return notice_cid;
	}

	/**
	 * @param notice_cid the notice_cid to set
	 */
	public void setNotice_cid(String notice_cid) {
		this.notice_cid = notice_cid;
	}

	/**
	 * @return the notice_wid
	 */
	public String getNotice_wid() {
		return notice_wid;
	}

	/**
	 * @param notice_wid the notice_wid to set
	 */
	public void setNotice_wid(String notice_wid) {
		this.notice_wid = notice_wid;
	}

	/**
	 * @return the notice_cat_id
	 */
	public String getNotice_cat_id() {
		return notice_cat_id;
	}

	/**
	 * @param notice_cat_id the notice_cat_id to set
	 */
	public void setNotice_cat_id(String notice_cat_id) {
		this.notice_cat_id = notice_cat_id;
	}

	/**
	 * @return the notice_title
	 */
	public String getNotice_title() {
		return notice_title;
	}

	/**
	 * @param notice_title the notice_title to set
	 */
	public void setNotice_title(String notice_title) {
		this.notice_title = notice_title;
	}

	/**
	 * @return the notice_listorder
	 */
	public String getNotice_listorder() {
		return notice_listorder;
	}

	/**
	 * @param notice_listorder the notice_listorder to set
	 */
	public void setNotice_listorder(String notice_listorder) {
		this.notice_listorder = notice_listorder;
	}

	/**
	 * @return the notice_create_time
	 */
	public String getNotice_create_time() {
		return notice_create_time;
	}

	/**
	 * @param notice_create_time the notice_create_time to set
	 */
	public void setNotice_create_time(String notice_create_time) {
		this.notice_create_time = notice_create_time;
	}

	/**
	 * @return the notice_update_time
	 */
	public String getNotice_update_time() {
		return notice_update_time;
	}

	/**
	 * @param notice_update_time the notice_update_time to set
	 */
	public void setNotice_update_time(String notice_update_time) {
		this.notice_update_time = notice_update_time;
	}

	/**
	 * @return the notice_has_attach
	 */
	public String getNotice_has_attach() {
		return notice_has_attach;
	}

	/**
	 * @param notice_has_attach the notice_has_attach to set
	 */
	public void setNotice_has_attach(String notice_has_attach) {
		this.notice_has_attach = notice_has_attach;
	}

	/**
	 * @return the notice_delete_at
	 */
	public String getNotice_delete_at() {
		return notice_delete_at;
	}

	/**
	 * @param notice_delete_at the notice_delete_at to set
	 */
	public void setNotice_delete_at(String notice_delete_at) {
		this.notice_delete_at = notice_delete_at;
	}

	/**
	 * @return the notice_worker_name
	 */
	public String getNotice_worker_name() {
		return notice_worker_name;
	}

	/**
	 * @param notice_worker_name the notice_worker_name to set
	 */
	public void setNotice_worker_name(String notice_worker_name) {
		this.notice_worker_name = notice_worker_name;
	}

	
	
}
