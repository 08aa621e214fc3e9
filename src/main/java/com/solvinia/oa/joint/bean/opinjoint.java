package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * One row of the to-do and done lists (api/list with flag wait or over).
 */
public class opinjoint implements Serializable {
	public int cot_id;
	/** A number as text; these lists page by it. */
	public String task_id;
	public String cot_title;
	public String cot_worker_name;
	public String cot_worker_avatar;
	public String task_create_time;
	/** 1 when the item asks for a reply. */
	public int cot_need_reply;
}
