/*
 * Request body asking for full group records: the ids are fixed at construction and written as
 * "gids", and no setter changes them afterwards.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the given groups (cmd 83).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupsReq extends ServerBean {

	@JsonProperty("gids")
	private List<Long> groupIdList;

	public GetGroupsReq(List<Long> groupIdList) {
		this.groupIdList = groupIdList;
	}
}
