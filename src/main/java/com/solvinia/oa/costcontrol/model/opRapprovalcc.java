package com.solvinia.oa.costcontrol.model;

import java.util.List;

/**
 * Reply of the copied-to-me list.
 */
public class opRapprovalcc {
	public List<opapprovalcc> ext;
}
