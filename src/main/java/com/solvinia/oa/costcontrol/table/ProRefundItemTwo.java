package com.solvinia.oa.costcontrol.table;

/**
 * One refund row of a project refund form; cwhd_amount is the amount the approver checks.
 */
public class ProRefundItemTwo {
	public String id;
	public String receipt_no;
	public String poss_no;
	public String client_name;
	public String client_telephone;
	public String bank_name;
	public String bank_card_no;
	public String received_groupbuy_amount;
	public String return_amount;
	public String cwhd_amount;
}
