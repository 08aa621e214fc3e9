package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user request to get the user info that changed after the given stamp.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserInfoChangedReq extends ServerBean {

	/**
	 * JSON keys are "st" and "uid"; renaming the Java field keeps the wire key, but changing the
	 * annotation changes it.
	 */
	@JsonProperty("st")
	private long stamp;
	@JsonProperty("uid")
	private long userId;

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
