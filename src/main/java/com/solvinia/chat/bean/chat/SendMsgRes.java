package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to a sent message (cmd 16): the server's id for it and the local id it was sent with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendMsgRes extends ServerBean {

	@JsonProperty("id")
	private long msgId;

	@JsonProperty("oid")
	private long originalId;

	public long getMsgId() {
		return msgId;
	}

	public long getOriginalId() {
		return originalId;
	}
}
