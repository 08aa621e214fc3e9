package com.solvinia.oa.checkin.bean;

/**
 * One sign-in report of api/reports/.
 */
public class PositionHistoryListItem {

	/**
	 * Seconds since the epoch, as text.
	 */
	private String record_checkin_at;

	private String record_checkin_pname;

	public String getRecord_checkin_at() {
		return record_checkin_at;
	}

	public String getRecord_checkin_pname() {
		return record_checkin_pname;
	}
}
