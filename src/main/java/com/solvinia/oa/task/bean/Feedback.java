package com.solvinia.oa.task.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One feedback entry of a task. createTime is seconds since the epoch, as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Feedback {
	public String content;
	public String createTime;
	public String createUserName;
	/** User id of the author, as text. */
	public String createUser;
}
