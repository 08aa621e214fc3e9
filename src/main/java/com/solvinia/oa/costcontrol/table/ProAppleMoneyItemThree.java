package com.solvinia.oa.costcontrol.table;

/**
 * One charge row of a fund application form.
 */
public class ProAppleMoneyItemThree {
	public String id;
	public String charge_name;
	public String applying_amount;
	/** The amount the approver grants. */
	public String sp_amount;
}
