package com.solvinia.oa.costcontrol.table;

/**
 * One receipt row of a project income form; cwhd_amount is the amount the approver checks.
 */
public class ProIncomeItemOne {
	public String id;
	public String receipt_no;
	public String poss_no;
	public String client_name;
	public String cash_amount;
	public String card_charge_amount;
	public String confirmed_amount;
	public String cwhd_amount;
}
