package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Baidu push channel of the user, sent under "and" (cmd 5).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInfoReq extends ServerBean {

	@JsonProperty("uid")
	private long userId;

	@JsonProperty("chid")
	private long channelId;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
}
