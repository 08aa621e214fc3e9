package com.solvinia.oa.costcontrol.table;

/**
 * One expense line of a project budget, under an OutItem group.
 */
public class Three {
	public String sye_id;
	public String sy_finance_name;
	public String sy_plan_quota;
	/** The amount the approver sets; may be empty. */
	public String sy_real_quota;
}
