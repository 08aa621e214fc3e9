package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * Reply of the comment request. result is a number as text; below 0 means failure.
 */
public class opreplyresult implements Serializable {
	public String result;
}
