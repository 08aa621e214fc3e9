package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 0 (project budget).
 */
public class BudgetTableZero {
	public One ext;
}
