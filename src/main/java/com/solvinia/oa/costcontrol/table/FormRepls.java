package com.solvinia.oa.costcontrol.table;

/**
 * One opinion left on a cost form.
 */
public class FormRepls {
	public String fm_msg;
	/** The action taken: agree2over, disagree2over, agree2next, back2next or reply2next. */
	public String tit;
	public String fm_time;
	public String fm_wid;
	public String fm_worker_name;
}
