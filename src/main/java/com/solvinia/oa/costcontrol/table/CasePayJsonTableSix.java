package com.solvinia.oa.costcontrol.table;

import java.util.List;

/**
 * A contract payment form.
 * Amounts are numeric strings, read with Double.parseDouble.
 */
public class CasePayJsonTableSix {
	public List<Attach> attach;
	public List<FormRepls> formsmsg;
	public String fl_result;
	/** Worker id of the applicant. */
	public String fl_wid;
	public String fl_wid_name;
	public String fl_wid_dept;
	public String fl_title;
	public List<FormsDone> formsdone_line;
	public String citycorp_name;
	public String project_name;
	public String finance_upname;
	public String finance_name;
	public String contract_no;
	public String contract_name;
	public String contract_start_time;
	public String contract_end_time;
	public String contract_amount;
	public String contract_actual_amount;
	public String payable_amount;
	/** 1 when the contract is paid off. */
	public int is_payoff;
	public String payee_name;
	public String bank_name;
	public String bank_account;
	public String remark;
}
