package com.solvinia.oa.joint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the comment list.
 */
public class opRjointreply implements Serializable {
	public List<opjointreply> ext;
}
