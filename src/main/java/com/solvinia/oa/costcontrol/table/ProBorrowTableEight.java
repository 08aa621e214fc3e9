package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 8 (loan).
 */
public class ProBorrowTableEight {
	public ProBorrowJsonTableEight ext;
}
