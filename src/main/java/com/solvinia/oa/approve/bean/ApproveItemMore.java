package com.solvinia.oa.approve.bean;

/**
 * Whether a search section has more rows than the reply holds: "1" yes, "0" no. title is for
 * the rows matched by title, creator for those matched by proposer.
 */
public class ApproveItemMore implements FieldIngnorableJsonBean {

	private String title;

	private String creator;

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}
}
