package com.solvinia.oa.costcontrol.model;

import java.util.List;

/**
 * Reply of the "mine" list.
 */
public class opRapprovalmine {
	public List<opapprovalmine> ext;
}
