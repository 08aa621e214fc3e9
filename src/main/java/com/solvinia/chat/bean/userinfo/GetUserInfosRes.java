/*
 * Reply carrying user infos: Jackson reads the "infos" array into a list of UserInfo, and the list
 * is null when the key is missing.
 */
package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * User infos (reply to cmd 32 and cmd 34).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserInfosRes extends ServerBean {

	@JsonProperty("infos")
	private List<UserInfo> userInfoList;

	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}
}
