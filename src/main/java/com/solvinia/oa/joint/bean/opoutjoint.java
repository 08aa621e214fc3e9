package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * One row of the "mine" list (api/list with flag mine).
 */
public class opoutjoint implements Serializable {
	/** A number as text; this list pages by it. */
	public String cot_id;
	public String cot_title;
	public String cot_worker_name;
	public String cot_worker_avatar;
	public String cot_create_time;
}
