/*
 * Asks for roster changes of one user, written by Jackson as "uid" and "st". GetRosterChangedRes
 * answers with its own "st" stamp and a list of RosterChangedNotification entries.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRosterChangedReq implements Serializable {

	private static final long serialVersionUID = 7610577207652791200L;
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("st")
	private long stamp;

	public GetRosterChangedReq(long userId, long stamp) {
		this.userId = userId;
		this.stamp = stamp;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

}
