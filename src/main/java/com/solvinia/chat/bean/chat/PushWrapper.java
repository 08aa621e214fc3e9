package com.solvinia.chat.bean.chat;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A Baidu push message: notification title and text, and the app's own part in custom_content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushWrapper {

	@JsonProperty("title")
	private String title;

	@JsonProperty("description")
	private String description;

	@JsonProperty("custom_content")
	private PushMessage custom_content;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public PushMessage getCustom_content() {
		return custom_content;
	}
}
