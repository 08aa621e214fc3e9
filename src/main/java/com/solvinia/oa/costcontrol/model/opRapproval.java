package com.solvinia.oa.costcontrol.model;

import java.util.List;

/**
 * Reply of the to-do and done lists.
 */
public class opRapproval {
	public List<opapproval> ext;
}
