package com.solvinia.oa.costcontrol.table;

/**
 * One charge row of a payment request form.
 */
public class QingkuangItemSeven {
	public String id;
	public String charge_name;
	public String applying_amount;
	/** The amount the approver grants. */
	public String sp_amount;
}
