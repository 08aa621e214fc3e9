/*
 * Registration body: Jackson writes the account and password set by the caller under "userAccount"
 * and "pwd". The getters return the values as set, and keys not mapped here are ignored when
 * reading.
 */
package com.solvinia.chat.bean.reg;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of POST /user/reg.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegUser extends ServerBean {

	@JsonProperty("userAccount")
	private String userAccount;

	@JsonProperty("pwd")
	private String pwd;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
