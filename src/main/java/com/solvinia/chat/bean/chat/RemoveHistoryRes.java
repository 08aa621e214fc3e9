/*
 * Jackson reads only the code key; a reply that lacks it leaves code at 0, the same value as
 * success.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to RemoveHistoryReq; code 0 is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveHistoryRes extends ServerBean {

	@JsonProperty("code")
	private int code;

	public int getCode() {
		return code;
	}
}
