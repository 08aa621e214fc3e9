package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A conversation of the recent list: its last message and how many messages are unread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentContact extends ServerBean {

	@JsonProperty("lm")
	private Message lastMsg;

	@JsonProperty("uc")
	private int unreadCount;

	public Message getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(Message lastMsg) {
		this.lastMsg = lastMsg;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
