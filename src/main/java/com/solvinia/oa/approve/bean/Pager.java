package com.solvinia.oa.approve.bean;

/**
 * Paging state of a list reply; pages count from 1.
 */
public class Pager implements FieldIngnorableJsonBean {

	private int currentPage;

	private int totalPages;

	private int totalRecords;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getTotalRecords() {
		return totalRecords;
	}
}
