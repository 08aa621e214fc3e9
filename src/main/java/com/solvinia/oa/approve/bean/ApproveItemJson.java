package com.solvinia.oa.approve.bean;

import java.util.List;

/**
 * Reply of api/lists/: one page of approvals.
 */
public class ApproveItemJson implements FieldIngnorableJsonBean {

	private Pager pager;

	private List<ApproveListItemUIBean> rs;

	public Pager getPager() {
		return pager;
	}

	public List<ApproveListItemUIBean> getRs() {
		return rs;
	}
}
