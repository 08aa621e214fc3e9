package com.solvinia.oa.task.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the task POST requests. result is a number as text: 1 on success, 0 with a
 * message from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllResult {
	public String result;
	public String message;
}
