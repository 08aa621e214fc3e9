package com.solvinia.chat.bean.chat;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The visible worker ids of an institution, as stored in the preference "ins" + corp id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetInstitutionVisibleRes {

	@JsonProperty("extendObject")
	private VisibleWorks extendObject;

	public VisibleWorks getExtendObject() {
		return extendObject;
	}
}
