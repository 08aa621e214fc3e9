/*
 * Response to a roster-change query: "st" holds a stamp and "ns" the list of
 * RosterChangedNotification items, each naming a user pair, a change type and its own stamp.
 */
package com.solvinia.chat.bean.roster;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRosterChangedRes {
	@JsonProperty("st")
	private long stamp;
	@JsonProperty("ns")
	private List<RosterChangedNotification> notificationList;

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public List<RosterChangedNotification> getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(
			List<RosterChangedNotification> notificationList) {
		this.notificationList = notificationList;
	}

}
