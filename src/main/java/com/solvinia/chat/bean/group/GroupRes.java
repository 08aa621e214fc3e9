/*
 * Response shared by group operations that add or remove members, change group settings or
 * dissolve a group. The single code field from key code is read against a different constant
 * family depending on the operation, so one number can mean different things. For example, 2 is a
 * database error for member changes but means the group does not exist for settings and for
 * dissolve. groupId is a boxed Long, so it is null rather than 0 when gid is absent.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 创建、修改、添加、删除群组信息的response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRes extends ServerBean {
	/** 增加删除群成员操作成功 */
	public static final byte GroupMemberChangeCode_None = 0;
	/** 增加删除群成员错误类型，无效请求 */
	public static final byte GroupMemberChangeCode_InvalidReq = 1;
	/** 增加删除群成员错误类型，数据库错误 */
	public static final byte GroupMemberChangeCode_DatabaseErr = 2;
	
	/** 设置群相关信息操作成功*/
	public static final byte SetGroupCode_None = 0;
	/** 设置群相关信息错误类型，无效格式*/
	public static final byte SetGroupCode_InvalidFormat = 1;
	/** 设置群相关信息错误类型，群组不存在*/
	public static final byte SetGroupCode_GroupNotExist= 2;
	/** 设置群相关信息错误类型，数据库错误*/
	public static final byte SetGroupCode_DatabaseErr = 3;
	
	/** 解散群操作成功*/
	public static final byte RemoveGroupCode_None = 0;
	/** 解散群错误类型，无效请求*/
	public static final byte RemoveGroupCode_InvalidReq = 1;
	/** 解散群错误类型，群组不存在*/
	public static final byte RemoveGroupCode_GroupNotExist= 2;
	/** 解散群错误类型，用户无权限*/
	public static final byte RemoveGroupCode_HasNoPermission = 3;
	/** 解散群错误类型，数据库错误*/
	public static final byte RemoveGroupCode_DatabaseErr = 4;
	
	/**
	 * 成功或失败标识,
	 * 当对此群操作为增加或删除群成员时，返回为：
	 * 		0表示成功，1表示无效请求，2表示数据库错误
	 * 当对此群操作为设置群相关信息时，返回为：
	 * 		0表示成功，1表示无效格式，2表示群组不存在，3表示数据库错误。
	 * 当对此群操作为解散群时，返回为：
	 * 		0表示成功，1表示无效请求，2表示群组不存在，3表示用户权限不够，4表示数据库错误
	 */
	@JsonProperty(value = "code")
	private int code;
	
	/**
	 * 群组id
	 */
	@JsonProperty(value = "gid")
	private Long groupId;

	/**
	 * Compare this with the constant family of the operation that was sent. In all three families,
	 * 0 means success.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
}
