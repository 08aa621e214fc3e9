package com.solvinia.oa.costcontrol.table;

import java.util.List;

/**
 * One expense group of a project budget.
 */
public class OutItem {
	public String finance_id;
	public String finance_name;
	public List<Three> children;
}
