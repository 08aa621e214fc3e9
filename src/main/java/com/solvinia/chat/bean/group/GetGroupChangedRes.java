/*
 * Response listing a user's group changes since a timestamp. Jackson decodes the ns key into
 * GroupChangedNotification objects and the st key into a long stamp, ignoring unknown keys.
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 根据时间戳获取某个用户所属群组信息变化列表Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupChangedRes extends ServerBean {
	
	/**
	 * 群组信息变化通知列表
	 */
	@JsonProperty(value = "ns")
	private List<GroupChangedNotification> groupChangedNotiList;
	
	/**
	 * 时间戳
	 */
	@JsonProperty(value = "st")
	private long stamp;

	public List<GroupChangedNotification> getGroupChangedNotiList() {
		return groupChangedNotiList;
	}

	public void setGroupChangedNotiList(
			List<GroupChangedNotification> groupChangedNotiList) {
		this.groupChangedNotiList = groupChangedNotiList;
	}

	/**
	 * The st value arrives together with the change list. With no st key in the reply it stays 0.
	 */
	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
