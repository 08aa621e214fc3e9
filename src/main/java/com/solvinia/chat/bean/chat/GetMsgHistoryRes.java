/*
 * Response to a history request. It names the contact it concerns, carries the flag "all", and
 * returns the in and out message id lists under "is" and "os".
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMsgHistoryRes extends ServerBean {

	@JsonProperty("c")
	private MsgContact msgContact;
	/**
	 * A boxed Boolean, so it stays null when the server omits "all", which is distinct from an
	 * explicit false. Unboxing a null value throws a NullPointerException.
	 */
	@JsonProperty("all")
	private Boolean all;
	
	@JsonProperty("is")
	private List<Long> inMsgIdList;
	@JsonProperty("os")
	private List<Long> outMsgIdList;
	
	public List<Long> getInMsgIdList() {
		return inMsgIdList;
	}

	public void setInMsgIdList(List<Long> inMsgIdList) {
		this.inMsgIdList = inMsgIdList;
	}

	public List<Long> getOutMsgIdList() {
		return outMsgIdList;
	}

	public void setOutMsgIdList(List<Long> outMsgIdList) {
		this.outMsgIdList = outMsgIdList;
	}

	public MsgContact getMsgContact() {
		return msgContact;
	}

	public void setMsgContact(MsgContact msgContact) {
		this.msgContact = msgContact;
	}

	public Boolean getAll() {
		return all;
	}

	public void setAll(Boolean all) {
		this.all = all;
	}

}
