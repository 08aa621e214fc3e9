/*
 * Wraps a message body: the item list sits under the JSON key "bd", the same key Message uses for
 * its fragment list, and unknown keys are ignored.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgBody extends ServerBean {
	
	@JsonProperty("bd")
	private List<MsgItem> MsgItemList;

	public List<MsgItem> getMsgItemList() {
		return MsgItemList;
	}

	public void setMsgItemList(List<MsgItem> msgItemList) {
		MsgItemList = msgItemList;
	}

}
