package com.solvinia.oa.costcontrol.model;

/**
 * One row of the "mine" tab (m/mob.lists/ with tab=minewait).
 */
public class opapprovalmine {
	public String fl_id;
	public String fl_ftid;
	public String fl_formtype;
	public String fl_beign_time;
	/** Contains wait, agree, disagree or back. */
	public String fl_result;
	public String fl_wid;
	public String fl_tips;
	public String fl_title_flag;
}
