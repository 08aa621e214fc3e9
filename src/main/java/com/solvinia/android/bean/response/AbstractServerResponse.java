/*
 * Base for JSON server replies: it keeps the reply code and message, and skips unknown keys when
 * read.
 */
package com.solvinia.android.bean.response;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An HTTP reply: code 0 is success; info is the server's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractServerResponse extends ServerBean {

	/**
	 * Starts at -1, so a reply without a c key does not count as a success.
	 */
	@JsonProperty("c")
	private int code = -1;

	@JsonProperty("info")
	private String info;

	@JsonIgnore
	public boolean isStatusSuccess() {
		return code == 0;
	}

	public String getInfo() {
		return info;
	}
}
