package com.solvinia.chat.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of the invite-code check: result "1" and code "1" mean extendObject lists the
 * invitations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckHasInviteCodeRes {
	@JsonProperty("result")
	private String result;
	@JsonProperty("code")
	private String code;
	@JsonProperty("extendObject")
	private List<InviteCodeBean> extendObject;

	public String getResult() {
		return result;
	}

	public String getCode() {
		return code;
	}

	public List<InviteCodeBean> getExtendObject() {
		return extendObject;
	}
}
