package com.solvinia.oa.diary.bean;

import java.io.Serializable;

/**
 * One diary of the list reply. Passed between screens as the "item" extra.
 */
public class OpDiary implements Serializable {

	/** A number as text; the lists page by it. */
	public String log_id;

	public String log_title;

	public String worker_name;

	public String headpic_url;

	public String log_time;

	/** Creation time as yyyy-MM-dd HH:mm:ss. */
	public String created;
}
