/*
 * Holds one roster change for a user: the owner, the affected roster user, a change type from the
 * constants below and a stamp, under the JSON keys "uid", "ruid", "t" and "st".
 */
package com.solvinia.chat.bean.roster;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties({})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class RosterChangedNotification {

	public static final byte RosterChangeType_None = 0;
	public static final byte RosterChangeType_Added = 1;
	public static final byte RosterChangeType_Updated = 2;
	public static final byte RosterChangeType_Removed = 3;

	@JsonProperty("uid")
	private long userId;
	@JsonProperty("ruid")
	private long rosterUserId;
	@JsonProperty("t")
	private byte type;
	@JsonProperty("st")
	private long stamp;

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

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

}
