/*
 * Response bean with a timestamp under st and, under ns, a list of CorpChangedNotification
 * objects. Jackson decodes each of them, ignoring unknown keys at both levels.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业变化信息Res bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpChangedRes extends ServerBean {
	/**
	 * 时间戳
	 */
	@JsonProperty(value = "st")
	private long stamp;
	/**
	 * 服务端响应的企业变化信息列表
	 */
	@JsonProperty(value = "ns")
	private List<CorpChangedNotification> notificationList;
	
	public long getStamp() {
		return stamp;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
	/**
	 * Null when the reply has no ns key, so callers that iterate it must check for null first.
	 */
	public List<CorpChangedNotification> getNotificationList() {
		return notificationList;
	}
	public void setNotificationList(List<CorpChangedNotification> notificationList) {
		this.notificationList = notificationList;
	}
}
