/*
 * Holds the sign-in reports of one reply as a list under ext.
 */
package com.solvinia.oa.checkin.bean;

import java.util.List;

/**
 * Reply of api/reports/.
 */
public class PositionHistoryWrapper {

	private List<PositionHistoryListItem> ext;

	public List<PositionHistoryListItem> getExt() {
		return ext;
	}
}
