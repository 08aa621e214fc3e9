package com.solvinia.oa.costcontrol.model;

/**
 * Reply of the act request (POST m/mob.forms/ act=save2tasks).
 */
public class opreturncode {
	/** 0 when the server took the action. */
	public int code;
}
