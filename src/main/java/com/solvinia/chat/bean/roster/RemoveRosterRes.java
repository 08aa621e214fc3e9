/*
 * Result of a roster removal: codes 0 to 3 stand for none, invalid format, roster entry not
 * existing and database error, the same values SetRosterRes uses.
 */
package com.solvinia.chat.bean.roster;

import org.codehaus.jackson.annotate.JsonProperty;

public class RemoveRosterRes {
	public static final byte RosterChangeCode_None = 0;
	public static final byte RosterChangeCode_InvalidFormat = 1;
	public static final byte RosterChangeCode_RosterNotExist = 2;
	public static final byte RosterChangeCode_DatabaseErr = 3;
	@JsonProperty("uid")
	private long userId;
	/**
	 * The roster user id is read and written under "rrid" here, while RemoveRosterReq sends it as
	 * "ruid".
	 */
	@JsonProperty("rrid")
	private long rosterUserId;
	private int code;
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getRosterUserId() {
		return rosterUserId;
	}
	public void setRosterUserId(long rosterUserId) {
		this.rosterUserId = rosterUserId;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
}
