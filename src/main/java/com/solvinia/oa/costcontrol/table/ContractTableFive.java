package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 5 (contract).
 */
public class ContractTableFive {
	public ContractJsonTableFive ext;
}
