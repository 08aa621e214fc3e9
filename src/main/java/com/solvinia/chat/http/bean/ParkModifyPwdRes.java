package com.solvinia.chat.http.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of the password change: result "1" is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParkModifyPwdRes {

	@JsonProperty("result")
	private String result;

	public String getResult() {
		return result;
	}
}
