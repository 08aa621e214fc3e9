package com.solvinia.oa.costcontrol.model;

/**
 * One row of the copied-to-me tab (m/mob.lists/ with tab=minecctome).
 */
public class opapprovalcc {
	public String fl_id;
	public String fl_cid;
	/** Id of the copy record; the tab pages by it. */
	public String fc_id;
	public String fl_ftid;
	public String fl_wid;
	public String fl_wid_headpic;
	public String fl_formtype;
	public String fl_wid_dept;
	public String fl_wid_name;
	public String fl_update_time;
	public String fl_tips;
	public String fl_title_flag;
}
