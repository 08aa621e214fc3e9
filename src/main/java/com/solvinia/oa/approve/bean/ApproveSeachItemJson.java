package com.solvinia.oa.approve.bean;

/**
 * Reply of api/lists/ when it is called with mkeyword.
 */
public class ApproveSeachItemJson implements FieldIngnorableJsonBean {

	private ApproveSeachRs rs;

	public ApproveSeachRs getRs() {
		return rs;
	}
}
