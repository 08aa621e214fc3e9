package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the ids of all groups of a user (cmd 84).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllGroupsReq extends ServerBean {

	@JsonProperty("uid")
	private long userId;

	public GetAllGroupsReq(long userId) {
		this.userId = userId;
	}
}
