package com.solvinia.oa.costcontrol.model;

/**
 * One row of the to-do and done tabs (m/mob.lists/ with tab=taskswait or tasksreceive).
 * Every value arrives as a string; ids are parsed where they are used.
 */
public class opapproval {
	public String fl_id;
	/** Form type, 1 to 11; the detail reply class is picked by fl_ftid - 1. */
	public String fl_ftid;
	public String fl_wid_headpic;
	public String fl_wid;
	/** Form name, shown as the row title. */
	public String fl_formtype;
	public String fl_wid_dept;
	public String fl_wid_name;
	/** "back" when the form was sent back. */
	public String fd_tag;
	public String fl_update_time;
	public String fd_done_time;
	public String fl_tips;
	public String fl_title_flag;
}
