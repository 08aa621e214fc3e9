package com.solvinia.oa.approve.bean;

import java.util.List;

/**
 * The rs part of a keyword search reply: the rows matched by title, the rows matched by
 * proposer, and whether either section has more.
 */
public class ApproveSeachRs implements FieldIngnorableJsonBean {

	private List<ApproveListItemUIBean> title;

	private List<ApproveListItemUIBean> creator;

	private List<ApproveItemMore> more;

	public List<ApproveListItemUIBean> getTitle() {
		return title;
	}

	public List<ApproveListItemUIBean> getCreator() {
		return creator;
	}

	public List<ApproveItemMore> getMore() {
		return more;
	}
}
