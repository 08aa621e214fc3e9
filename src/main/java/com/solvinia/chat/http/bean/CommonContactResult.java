package com.solvinia.chat.http.bean;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of the frequent-contacts request: the contacts, grouped under integer keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonContactResult {

	@JsonProperty("data")
	private Map<Integer, List<ContactInfo>> data;

	public Map<Integer, List<ContactInfo>> getData() {
		return data;
	}
}
