/*
 * Holds a friend (roster) request between two users, read from JSON keys such as "rrid", "fuid",
 * "tuid" and "verify", or from a local database row through readFromCursor. targetUserId is marked
 * ignored for JSON and is filled only from the cursor. HandleRosterRequestReq takes sender,
 * receiver and stamp from an instance of this class when a request is answered.
 */
package com.solvinia.chat.bean.roster;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class RosterRequest extends BaseBeanDB implements Serializable {

	/**
	 * Answer types; the same numbers as HandleRosterRequestReq's Accept and Reject values.
	 */
	public static final int TYPE_AGREE = 1;// 同意
	public static final int TYPE_REJECT = 2;// 拒绝

	/**
	 * Values for the status field; these int constants widen to long when compared with it.
	 */
	public static final int STATUS_WAITING = 1;// 等待接受
	public static final int STATUS_AGREE = 2;// 已同意
	public static final int STATUS_REJCET = 3;// 已拒绝

	private static final long serialVersionUID = 9119986248218138015L;

	@JsonProperty(value = "rrid")
	private long requestId;
	/**
	 * Not sent or read as JSON; set from the "_target_user_id" column.
	 */
	@JsonIgnore
	private long targetUserId;
	@JsonProperty(value = "fuid")
	private long fromUserId;
	@JsonProperty(value = "tuid")
	private long toUserd;
	@JsonProperty(value = "verify")
	private String verifyMessage;
	@JsonProperty(value = "remark")
	private String remark;
	@JsonProperty(value = "group")
	private String group;
	/** status 1 等待接受,2已接受,3已拒绝 */
	@JsonProperty(value = "status")
	private long status;
	/**
	 * HandleRosterRequestReq's constructor copies this stamp into the answer it builds.
	 */
	@JsonProperty(value = "stamp")
	private long stamp;
	@JsonProperty(value = "type")
	private long type;

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getToUserd() {
		return toUserd;
	}

	public void setToUserd(long toUserd) {
		this.toUserd = toUserd;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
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

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		return readFromCursor(cursor, new RosterRequest());
	}

	/**
	 * Fills the given object, so a caller or subclass can supply its own instance. Each column is
	 * copied only when the cursor has it (index not -1); a missing one leaves the field as it was.
	 * No column feeds type, so it keeps the instance's existing value.
	 */
	protected BaseBeanDB readFromCursor(Cursor cursor, RosterRequest result) {
		int idx = cursor.getColumnIndex("_id");
		if (idx != -1) {
			result.setRequestId(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex("_target_user_id");
		if (idx != -1) {
			result.setTargetUserId(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex("_from_user_id");
		if (idx != -1) {
			result.setFromUserId(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex("_to_user_id");
		if (idx != -1) {
			result.setToUserd(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex("_verify_message");
		if (idx != -1) {
			result.setVerifyMessage(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("_remark");
		if (idx != -1) {
			result.setRemark(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("_group");
		if (idx != -1) {
			result.setGroup(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("_status");
		if (idx != -1) {
			result.setStatus(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex("_stamp");
		if (idx != -1) {
			result.setStamp(cursor.getLong(idx));
		}
		// Returns the same object it was given.
		return result;
	}
}
