package com.solvinia.oa.approve.bean;

/**
 * A form template that a new approval can be created from.
 */
public class NewForm implements FieldIngnorableJsonBean {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
