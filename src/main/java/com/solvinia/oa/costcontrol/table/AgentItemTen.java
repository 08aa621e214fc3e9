package com.solvinia.oa.costcontrol.table;

/**
 * One agent commission row of an agent form.
 */
public class AgentItemTen {
	public String citycorp_name;
	public String project_name;
	public String finance_upname;
	public String finance_name;
	public String agent_commission;
	public String agent_name;
}
