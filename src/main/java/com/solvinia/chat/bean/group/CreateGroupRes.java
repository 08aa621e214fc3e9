/*
 * Response to group creation. The code from key code reports success or failure and is matched
 * against the CreateGroupCode_ constants. The groupId from key gid carries the id of the group the
 * server created.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 创建群组的response bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateGroupRes extends ServerBean {
	/** 错误类型，成功 */
	public static final byte CreateGroupCode_None = 0;
	/** 错误类型，无效请求 */
	public static final byte CreateGroupCode_InvalidReq = 1;
	/** 错误类型，数据库错误 */
	public static final byte CreateGroupCode_DatabaseErr = 2;
	/** 错误类型，增加群组成员过程中出错 */
	public static final byte CreateGroupCode_CreateMemberErr = 3;
	
	/**
	 * 成功或失败标识
	 * 0表示成功，1表示无效请求，2表示数据库错误，3表示增加群组成员过程中出错。
	 */
	@JsonProperty(value = "code")
	private int code;
	
	/**
	 * 创建群组成功后返回的群组的id
	 */
	@JsonProperty(value = "gid")
	private long groupId;

	/**
	 * Returns the raw code: 0, CreateGroupCode_None, is success, and 1 to 3 are the failure kinds.
	 * If the reply has no gid key, groupId stays 0.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
}
