/*
 * Request body adding members to one group: the group id goes under "gid" and the members under
 * "ms". The getter returns the same list reference the caller set, so changes to that list before
 * sending are included.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Adds members to a group (cmd 85).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMemberReq extends ServerBean {

	@JsonProperty("gid")
	private long groupId;

	@JsonProperty("ms")
	private List<GroupMember> groupMemberList;

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public List<GroupMember> getGroupMemberList() {
		return groupMemberList;
	}

	public void setGroupMemberList(List<GroupMember> groupMemberList) {
		this.groupMemberList = groupMemberList;
	}
}
