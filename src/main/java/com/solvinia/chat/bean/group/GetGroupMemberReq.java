/*
 * Request body asking for group members: the caller sets the group ids, written as "gids", so one
 * request can cover several groups at once.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the members of the given groups (cmd 88).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupMemberReq extends ServerBean {

	@JsonProperty("gids")
	private List<Long> groupIdList;

	public void setGroupIdList(List<Long> groupIdList) {
		this.groupIdList = groupIdList;
	}
}
