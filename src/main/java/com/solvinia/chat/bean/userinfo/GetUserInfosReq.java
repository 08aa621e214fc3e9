/*
 * Request body asking for user infos: the caller sets the user ids, written as "uids", and the
 * server answers with a GetUserInfosRes.
 */
package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the infos of the given users (cmd 32).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserInfosReq extends ServerBean {

	@JsonProperty("uids")
	private List<Long> userIdList;

	public void setUserIdList(List<Long> userIdList) {
		this.userIdList = userIdList;
	}
}
