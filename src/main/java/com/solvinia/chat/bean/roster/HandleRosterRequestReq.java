/*
 * Answers a pending RosterRequest by accepting or rejecting it. The constructor copies sender,
 * receiver and stamp out of the given RosterRequest into fields that Jackson is told to ignore.
 * Only the request id ("rrid") and the type, remark and group reach the JSON, the latter three
 * under their getter names.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class HandleRosterRequestReq implements Serializable {

	/**
	 * Values for type; Accept and Reject use the same numbers as RosterRequest.TYPE_AGREE and
	 * TYPE_REJECT.
	 */
	public static final byte HandleRosterRequestType_None = 0;
	public static final byte HandleRosterRequestType_Accept = 1;
	public static final byte HandleRosterRequestType_Reject = 2;

	private static final long serialVersionUID = -6937698385634838816L;
	@JsonProperty("rrid")
	private long rosterRqeustId;
	/**
	 * Held for local use only and marked ignored for JSON; set once from the RosterRequest in the
	 * constructor.
	 */
	@JsonIgnore
	private long fromUserId;
	@JsonIgnore
	private long toUserId;
	@JsonIgnore
	private long stamp;
	private int type;
	private String remark;
	private String group;

	/**
	 * request must be non-null, since its getters are called at once; type is stored as given and
	 * is not checked against the constants above.
	 */
	public HandleRosterRequestReq(long rosterRqeustId, RosterRequest request,
			int type, String remark, String group) {
		this.rosterRqeustId = rosterRqeustId;
		this.fromUserId = request.getFromUserId();
		this.toUserId = request.getToUserd();
		this.stamp = request.getStamp();
		this.type = type;
		this.remark = remark;
		this.group = group;
	}

	public long getRosterRqeustId() {
		return rosterRqeustId;
	}

	public void setRosterRqeustId(long rosterRqeustId) {
		this.rosterRqeustId = rosterRqeustId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
