package com.solvinia.oa.checkin.bean;

import solvinia.protobuf.oa.kq.PhpKq;

/**
 * One row of my punch records: the check-in or the check-out of one day.
 */
public class MyPunchRecordItem {

	/**
	 * The day as yyyy-MM-dd.
	 */
	private String date;

	/**
	 * "上班" or "下班".
	 */
	private String checkType;

	private PhpKq.Check check;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public PhpKq.Check getCheck() {
		return check;
	}

	public void setCheck(PhpKq.Check check) {
		this.check = check;
	}
}
