/*
 * Reply listing the ids of the user's groups: Jackson reads "gids" into the list, which stays null
 * when the key is absent.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The ids of all groups of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllGroupsRes extends ServerBean {

	@JsonProperty("gids")
	private List<Long> groupIdList;

	public List<Long> getGroupIdList() {
		return groupIdList;
	}
}
