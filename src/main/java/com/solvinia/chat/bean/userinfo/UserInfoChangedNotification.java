/*
 * Pushed notice carrying one user's updated info: Jackson reads the nested "info" object into a
 * UserInfo, which is left null if absent.
 */
package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One user's new info (push 35).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoChangedNotification extends ServerBean {

	@JsonProperty("info")
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
