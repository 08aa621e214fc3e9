package com.solvinia.chat.http.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A passport account as the friend search returns it: its user id (kept as a string) and avatar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountInfo {

	@JsonProperty("id")
	private String id;

	@JsonProperty("faceLogo")
	private String faceLogo;

	public String getId() {
		return id;
	}

	public String getFaceLogo() {
		return faceLogo;
	}
}
