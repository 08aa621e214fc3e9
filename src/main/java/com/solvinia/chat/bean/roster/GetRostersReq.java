/*
 * Asks whether the given users are on one user's roster; Jackson writes the owner as "uid" and the
 * list of candidate ids as "ruids".
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRostersReq implements Serializable {// 获取指定用户是否为好友的请求

	private static final long serialVersionUID = -4894022443023846893L;
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("ruids")
	private List<Long> rosterUserIds;

	public GetRostersReq(long userId, List<Long> rosterUserIds) {
		this.userId = userId;
		// The list reference is stored as passed, so later changes the caller makes to that list
		// show up in this request.
		this.rosterUserIds = rosterUserIds;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<Long> getRosterUserIds() {
		return rosterUserIds;
	}

	public void setRosterUserIds(List<Long> rosterUserIds) {
		this.rosterUserIds = rosterUserIds;
	}

}
