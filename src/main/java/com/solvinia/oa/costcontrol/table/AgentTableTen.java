package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 10 (agent).
 */
public class AgentTableTen {
	public AgentJsonTableTen ext;
}
