package com.solvinia.oa.task.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One task of getList. Times are seconds since the epoch, as text; degree is the
 * urgency as text (一般, 紧急 or 非常紧急).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskItem {
	public String taskId;
	public String title;
	public String updateTime;
	public String lastFeedback;
	/** Percent done, as text. */
	public String progress;
	public String createUser;
	public String degree;
	/** User id of the person in charge. */
	public String charger;
	public String chargerName;
	public String deadline;
}
