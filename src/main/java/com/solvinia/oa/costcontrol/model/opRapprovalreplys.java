/*
 * Comment list reply, whose ext holds one entry per comment.
 */
package com.solvinia.oa.costcontrol.model;

import java.util.List;

/**
 * Reply of comment.json.
 */
public class opRapprovalreplys {
	public List<opapprovalreplys> ext;
}
