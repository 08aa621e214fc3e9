package com.solvinia.chat.bean.reg;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of /user/getCode and /user/reg: result 1 is success, message is the server's text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterRes {

	@JsonProperty("result")
	private int result;

	@JsonProperty("message")
	private String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
