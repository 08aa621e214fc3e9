/*
 * Holds the user id and the two optional scopes of a history removal, written by Jackson as uid,
 * ids and c; each setter keeps the caller's object by reference.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Deletes history (cmd 21): the listed ids, else the conversation with the contactor, else all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveHistoryReq extends ServerBean {

	@JsonProperty("uid")
	private long userId;

	@JsonProperty("ids")
	private List<Long> msgIdList;

	/**
	 * The fields of MsgContact make up the nested c object.
	 */
	@JsonProperty("c")
	private MsgContact contactor;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<Long> getMsgIdList() {
		return msgIdList;
	}

	public void setMsgIdList(List<Long> msgIdList) {
		this.msgIdList = msgIdList;
	}

	public MsgContact getContactor() {
		return contactor;
	}

	public void setContactor(MsgContact contactor) {
		this.contactor = contactor;
	}
}
