/*
 * Sets whether user uid ignores roster requests from ruid; type is 1 to ignore and 0 for none,
 * stored without any check.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

public class SetIgnoreRosterRequestReq implements Serializable {

	public static final byte IgnoreRequestType_None = 0;
	public static final byte IgnoreRequestType_Ignore = 1;

	private static final long serialVersionUID = 8195487010896388788L;
	public long uid;
	public long ruid;
	public byte type;

	public SetIgnoreRosterRequestReq(long uid, long ruid, byte type) {
		this.uid = uid;
		this.ruid = ruid;
		this.type = type;
	}
}
