package com.solvinia.oa.approve.bean;

import java.util.List;

/**
 * One category of api/get_forms/ and its form templates.
 */
public class NewFormList implements FieldIngnorableJsonBean {

	private String category_name;

	private List<NewForm> forms;

	public String getCategory_name() {
		return category_name;
	}

	public List<NewForm> getForms() {
		return forms;
	}
}
