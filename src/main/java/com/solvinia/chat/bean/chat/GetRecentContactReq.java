/*
 * Request for the user's recent contacts, sent as "uid", "lmid" and "sz".
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRecentContactReq extends ServerBean {

	/**
	 * Page size of 100 contacts. The size field starts at 0 and is not set from this constant
	 * automatically, so it must be assigned explicitly.
	 */
	public static final int LOAD_RECENT_CONTACT_SIZE = 100;
	
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("lmid")
	private long lastMsgId;
	@JsonProperty("sz")
	private int size;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getLastMsgId() {
		return lastMsgId;
	}

	public void setLastMsgId(long lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
