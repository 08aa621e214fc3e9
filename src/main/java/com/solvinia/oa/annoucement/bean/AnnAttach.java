/*
 * Plain data for one announcement attachment, filled from the reply by Jackson through the setters
 * below, such as setAttach_size for attach_size; keys with no matching property are skipped
 * because of the FieldIngnorableJsonBean marker.
 */
package com.solvinia.oa.annoucement.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

/**
 * An attachment of an announcement; attach_size is in bytes.
 */
public class AnnAttach implements FieldIngnorableJsonBean {

	private String attach_id;

	private String attach_name;

	private String attach_url;

	/**
	 * Held as a long, so sizes above Integer.MAX_VALUE bytes (about 2 GB) still fit.
	 */
	private long attach_size;

	private String attach_type;

	public String getAttach_id() {
		return attach_id;
	}

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public String getAttach_name() {
		return attach_name;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	public String getAttach_url() {
		return attach_url;
	}

	public void setAttach_url(String attach_url) {
		this.attach_url = attach_url;
	}

	public long getAttach_size() {
		return attach_size;
	}

	public void setAttach_size(long attach_size) {
		this.attach_size = attach_size;
	}

	public String getAttach_type() {
		return attach_type;
	}

	public void setAttach_type(String attach_type) {
		this.attach_type = attach_type;
	}
}
