package com.solvinia.chat.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A pending invitation from the invite-code check; only the corp name is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteCodeBean {
	@JsonProperty("corp_name")
	private String corp_name;

	public String getCorp_name() {
		return corp_name;
	}
}
