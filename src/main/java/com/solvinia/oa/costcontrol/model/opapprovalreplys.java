package com.solvinia.oa.costcontrol.model;

/**
 * One comment of a cost form (comment.json).
 */
public class opapprovalreplys {
	public String headpic;
	public String dept_name;
	public String username;
	public String worker_id;
	public String comment;
	public String post_time;
}
