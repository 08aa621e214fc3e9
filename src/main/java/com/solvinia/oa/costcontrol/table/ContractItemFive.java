package com.solvinia.oa.costcontrol.table;

/**
 * One planned payment of a contract form.
 */
public class ContractItemFive {
	public String id;
	public String payment_time;
	public String payment_amount;
}
