/*
 * One comment of the comment list reply: author, author's department, text, time and avatar, all
 * as text.
 */
package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * One comment on a joint item.
 */
public class opjointreply implements Serializable {
	public String comment_worker_name;
	public String comment_worker_deptname;
	public String comment_content;
	public String comment_wid;
	public String comment_create_time;
	public String comment_worker_avatar;
}
