package com.solvinia.oa.costcontrol.table;

/**
 * One income line of a project budget.
 */
public class InItem {
	public String sye_id;
	public String sy_finance_name;
	public String sy_plan_quota;
	/** The amount the approver sets; may be empty. */
	public String sy_real_quota;
}
