/*
 * Asks to drop one user from another user's roster, written to JSON as "uid" for the owner and
 * "ruid" for the entry to remove; RemoveRosterRes carries the outcome.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class RemoveRosterReq implements Serializable {// 移除好友的请求

	private static final long serialVersionUID = 5607425251512903214L;
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("ruid")
	private long rosterUserId;

	public RemoveRosterReq(long userId, long rosterUserId) {
		this.userId = userId;
		this.rosterUserId = rosterUserId;
	}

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

}
