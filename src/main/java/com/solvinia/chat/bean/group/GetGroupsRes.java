/*
 * Reply with the group records asked for: Jackson reads "gs" into a list of Group and skips keys
 * not declared here.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The groups asked for by GetGroupsReq.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupsRes extends ServerBean {

	@JsonProperty("gs")
	private List<Group> groupList;

	public List<Group> getGroupList() {
		return groupList;
	}
}
