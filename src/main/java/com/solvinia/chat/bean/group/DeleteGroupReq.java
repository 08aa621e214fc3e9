/*
 * Request body for dissolving a group: Jackson writes the group id as "gid" and the user id as
 * "uid"; either one left unset is sent as 0.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Dissolves a group (cmd 81).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteGroupReq extends ServerBean {

	@JsonProperty("gid")
	private long groupId;

	@JsonProperty("uid")
	private long userId;

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
