package com.solvinia.oa.joint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a joint item (api/view).
 */
public class opjointdetails implements Serializable {
	public String cot_content;
	public String cot_worker_deptname;
	public List<opattach> cot_attaches;
}
