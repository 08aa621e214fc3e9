/*
 * Holds the tasks of the getList reply, which Jackson reads from extendObject.
 */
package com.solvinia.oa.task.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of getList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskListWrapper {
	public List<TaskItem> extendObject;
}
