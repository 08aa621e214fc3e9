package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 9 (loan settlement).
 */
public class ReturnTableNine {
	public ReturnJsonTableNine ext;
}
