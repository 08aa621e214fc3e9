/*
 * Asks to send a roster request from fuid to tuid with a verify message, remark and group; the
 * public field names match the JSON keys RosterRequest reads.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

public class RosterRequestReq implements Serializable {

	private static final long serialVersionUID = -7709527656725139113L;
	public long fuid;
	public long tuid;
	public String verify;
	public String remark;
	public String group;

	public RosterRequestReq(long fuid, long tuid, String verify, String remark, String group) {
		this.fuid = fuid;
		this.tuid = tuid;
		this.verify = verify;
		this.remark = remark;
		this.group = group;
	}
}
