package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * An attachment of a joint item: its file name and where to download it.
 */
public class opattach implements Serializable {
	public String attach_name;
	public String attach_url;
}
