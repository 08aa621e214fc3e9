/*
 * Request for a page of message history with one contact. It carries the user id, the contact, the
 * lowest and highest message ids known locally and a page size, all serialized under short JSON
 * keys.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMsgHistoryReq extends ServerBean {

	@JsonProperty("u")
	private long userId;
	@JsonProperty("c")
	private MsgContact msgContact;
	@JsonProperty("min")
	private long localMinMsgId;
	@JsonProperty("max")
	private long localMaxMsgId;
	/**
	 * Sent as "sz": the number of messages asked for.
	 */
	@JsonProperty("sz")
	private int msgCount;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public MsgContact getMsgContact() {
		return msgContact;
	}

	public void setMsgContact(MsgContact msgContact) {
		this.msgContact = msgContact;
	}

	public long getLocalMinMsgId() {
		return localMinMsgId;
	}

	public void setLocalMinMsgId(long localMinMsgId) {
		this.localMinMsgId = localMinMsgId;
	}

	public long getLocalMaxMsgId() {
		return localMaxMsgId;
	}

	public void setLocalMaxMsgId(long localMaxMsgId) {
		this.localMaxMsgId = localMaxMsgId;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	
	@JsonIgnore
	public boolean isLoadPre() {
		return localMinMsgId == 0;
	}
}
