package com.solvinia.chat.http.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A frequent contact; only its worker id is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactInfo {

	@JsonProperty("wid")
	private long wid;

	public long getWid() {
		return wid;
	}
}
