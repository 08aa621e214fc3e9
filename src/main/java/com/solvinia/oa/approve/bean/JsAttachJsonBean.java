package com.solvinia.oa.approve.bean;

/**
 * An uploaded file handed to the form page as JSON: [{"id":..,"name":..}].
 */
public class JsAttachJsonBean {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
