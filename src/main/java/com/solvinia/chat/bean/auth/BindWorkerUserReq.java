package com.solvinia.chat.bean.auth;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Binds the user to a corp worker with an invite code (cmd 61).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindWorkerUserReq extends ServerBean {

	@JsonProperty("pwd")
	private String password;

	@JsonProperty("wid")
	private long workerId;

	public BindWorkerUserReq(String password, long workerId) {
		this.password = password;
		this.workerId = workerId;
	}
}
