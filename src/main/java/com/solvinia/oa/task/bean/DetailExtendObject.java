package com.solvinia.oa.task.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The task itself in the getTask reply. Times are seconds since the epoch, as text;
 * charger and partners are user ids, partners comma separated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailExtendObject {
	public String createUser;
	public String createUserName;
	public String title;
	public String createTime;
	public String description;
	public String progress;
	public String deadline;
	public String charger;
	public String chargerName;
	public String partners;
	public String partnersName;
	/** Sent as a number or as text; shown through String.valueOf. */
	public Object degree;
	public List<Files> fileList;
	public List<SubTask> subTaskList;
	public List<Feedback> feedbackList;
}
