package com.solvinia.chat.bean.group;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The JSON held in the data of a group-change item (type 7): the change type, the members it
 * concerns, and the text that lists their names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupChangedMessage {

	@JsonProperty("t")
	private int type;

	@JsonProperty("msg")
	private String message;

	@JsonProperty("uids")
	private List<Long> userIds;

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Long> getUserIds() {
		return userIds;
	}
}
