package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 2 (project refund).
 */
public class ProRefundTableTwo {
	public ProRefundJsonTableTwo ext;
}
