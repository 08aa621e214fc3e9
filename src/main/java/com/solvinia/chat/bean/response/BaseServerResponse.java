package com.solvinia.chat.bean.response;

import com.solvinia.android.bean.response.AbstractServerResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base of the chat HTTP replies: "c" (0 = success) and "info" come from AbstractServerResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseServerResponse extends AbstractServerResponse {
}
