package com.solvinia.oa.task.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of getTask. result is a number as text, 1 on success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TasksDetail {
	public String result;
	public DetailExtendObject extendObject;
}
