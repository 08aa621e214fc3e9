package com.solvinia.oa.joint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the "mine" list.
 */
public class opRoutjoint implements Serializable {
	public List<opoutjoint> ext;
}
