package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 4 (reimbursement).
 */
public class ProReimbersementTableFour {
	public ProReimbersementJsonTableFour ext;
}
