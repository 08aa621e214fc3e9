/*
 * A request body whose only field, the id list, is written by Jackson under the key ids.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the bodies of the given message ids (cmd 20).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMsgBodyReq extends ServerBean {

	@JsonProperty("ids")
	private List<Long> msgIdList;

	public List<Long> getMsgIdList() {
		return msgIdList;
	}

	/**
	 * The caller's list is kept by reference, so changing it after this call changes what is sent.
	 */
	public void setMsgIdList(List<Long> msgIdList) {
		this.msgIdList = msgIdList;
	}
}
