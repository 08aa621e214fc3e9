/*
 * Reply with the members of the requested groups: Jackson reads "ms" into one flat list, not one
 * list per group.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The members of the groups asked for by GetGroupMemberReq.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupMemberRes extends ServerBean {

	@JsonProperty("ms")
	private List<GroupMember> groupMembers;

	public List<GroupMember> getGroupMembers() {
		return groupMembers;
	}
}
