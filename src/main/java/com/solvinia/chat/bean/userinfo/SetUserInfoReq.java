/*
 * Request bean, sent through the ServerBean base, that carries a whole UserInfo under the JSON key
 * "infos" and a list of strings under "changes". The seven constants name profile fields, such as
 * nickname or birthday, as plain strings. Unknown JSON properties are skipped when a body is read.
 */
package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetUserInfoReq extends ServerBean {
	public static final String NICK_NAME = "nickname";
	public static final String REAL_NAME = "realname";
	public static final String SIGNATURE = "signature";
	public static final String MOBILE = "mobile";
	public static final String GENDER = "gender";
	public static final String LOCATION = "location";
	public static final String BIRTHDAY = "birthday";

	@JsonProperty("changes")
	private List<String> changes;

	@JsonProperty("infos")
	private UserInfo userInfo;

	public List<String> getChanges() {
		return changes;
	}

	public void setChanges(List<String> changes) {
		this.changes = changes;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
