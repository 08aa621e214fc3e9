package com.solvinia.oa.joint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the to-do and done lists.
 */
public class opRinjoint implements Serializable {
	public List<opinjoint> ext;
}
