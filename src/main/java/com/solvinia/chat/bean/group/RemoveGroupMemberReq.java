/*
 * Request to remove members from a group, with the group id under gid and the members under ms,
 * each a GroupMember serialized by Jackson. containsCurrentUser is marked JsonIgnore so it adds no
 * property. It lets a caller tell whether the signed-in user is among the members being removed.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 删除群成员Request Bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveGroupMemberReq extends ServerBean {
	
	/**
	 * 群组id
	 */
	@JsonProperty(value = "gid")
	private long groupId;
	
	/**
	 * 群组成员集合
	 */
	@JsonProperty(value = "ms")
	private List<GroupMember> memberList;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public List<GroupMember> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<GroupMember> memberList) {
		this.memberList = memberList;
	}
	
	/**
	 * 返回此删群成员请求中是否包含当前登录的用户
	 * @return true 表示此删群请求中包含当前登录用户，否则不包含
	 */
	@JsonIgnore
	public boolean containsCurrentUser(){
		// A null list yields false. Otherwise each member's userId is compared with the id from
		// the UserSession singleton, and the first match returns true.
		if(this.memberList!=null){
			for(GroupMember groupMember:memberList){
				if(UserSession.getInstance().getUserId() == groupMember.getUserId()){
					return true;
				}
			}
		}
		return false;
	}
}
