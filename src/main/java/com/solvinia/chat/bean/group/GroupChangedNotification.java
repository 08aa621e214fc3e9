package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A change of a group (userId 0) or of one of its members (push 89, and the list of cmd 90).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupChangedNotification extends ServerBean {

	/** 创建类型 */
	public static final byte GroupChangedType_Create = 1;
	/** 删除类型 */
	public static final byte GroupChangedType_Removed = 3;

	@JsonProperty("t")
	private int type;

	@JsonProperty("gid")
	private long groupId;

	@JsonProperty("uid")
	private long userId;

	public int getType() {
		return type;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getUserId() {
		return userId;
	}
}
