package com.solvinia.oa.costcontrol.table;

import java.util.List;

/**
 * A loan form.
 * Amounts are numeric strings, read with Double.parseDouble.
 */
public class ProBorrowJsonTableEight {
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
	public String lend_amount;
	public String payback_day;
	public String reason;
}
