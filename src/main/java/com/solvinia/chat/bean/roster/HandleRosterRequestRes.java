/*
 * Server answer to HandleRosterRequestReq: echoes the request id as "rrid" and gives a code, where
 * 0 is None and 1 to 4 stand for invalid request, request not existing, already handled and
 * database error.
 */
package com.solvinia.chat.bean.roster;

import org.codehaus.jackson.annotate.JsonProperty;

public class HandleRosterRequestRes {

	public static final byte HandleRosterRequestCode_None = 0;
	public static final byte HandleRosterRequestCode_InvalidRequest = 1;
	public static final byte HandleRosterRequestCode_RequestNotExist = 2;
	public static final byte HandleRosterRequestCode_HandleAlready = 3;
	public static final byte HandleRosterReqeustCode_DatabaseErr = 4;

	@JsonProperty("rrid")
	private long rosterRqeustId;

	/**
	 * Serialized as "code" through its getter; held as an int although the constants are bytes,
	 * which widen without loss.
	 */
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getRosterRqeustId() {
		return rosterRqeustId;
	}

	public void setRosterRqeustId(long rosterRqeustId) {
		this.rosterRqeustId = rosterRqeustId;
	}
}
