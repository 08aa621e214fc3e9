package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 3 (fund application).
 */
public class ProAppleMoneyTableThree {
	public ProAppleMoneyJsonTableThree ext;
}
