package com.solvinia.oa.task.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A subtask of a task. deadline is seconds since the epoch, as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubTask implements Serializable {
	/** User id of the person in charge. */
	public String charger;
	public String title;
	public String lastFeedback;
	public String deadline;
	/** Percent done, as text. */
	public String progress;
}
