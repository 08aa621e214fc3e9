package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 6 (contract payment).
 */
public class CasePayTableSix {
	public CasePayJsonTableSix ext;
}
