/*
 * Jackson fills the message list from the reply's msgs array; a reply without msgs leaves the list
 * null, and other keys are ignored.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The messages asked for by GetMsgBodyReq.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMsgBodyRes extends ServerBean {

	@JsonProperty("msgs")
	private List<Message> msgList;

	public List<Message> getMsgList() {
		return msgList;
	}
}
