/*
 * Holds the friend-search reply: the result code and message as strings, the found account as an
 * AccountInfo and its profile as a nested Detail, each read by Jackson from its named key.
 */
package com.solvinia.chat.http.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of the friend search: result "1" is success, extendObject is the account found and detail
 * its profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchFriendsResult {

	@JsonProperty("result")
	private String result;

	@JsonProperty("message")
	private String message;

	@JsonProperty("extendObject")
	private AccountInfo extendObject;

	@JsonProperty("detail")
	private Detail detail;

	/**
	 * The code is a string, so test success with "1".equals(...) rather than comparing it as a
	 * number.
	 */
	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public AccountInfo getExtendObject() {
		return extendObject;
	}

	public Detail getDetail() {
		return detail;
	}

	/**
	 * Static, so Jackson can build it without an outer instance; only "fullName" is read from the
	 * profile.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Detail {

		@JsonProperty("fullName")
		private String fullName;

		public String getFullName() {
			return fullName;
		}
	}
}
