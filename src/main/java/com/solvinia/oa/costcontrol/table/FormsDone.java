package com.solvinia.oa.costcontrol.table;

/**
 * One step of the approval line of a cost form.
 */
public class FormsDone {
	public String fd_wid;
	/** "back" when this worker sent the form back. */
	public String fd_tag;
}
