package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 1 (project income).
 */
public class ProIncomeTableOne {
	public ProIncomeJsonTableOne ext;
}
