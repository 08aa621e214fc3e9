/*
 * Wraps the api/view reply; ext holds the item's content.
 */
package com.solvinia.oa.joint.bean;

import java.io.Serializable;

/**
 * Reply of api/view.
 */
public class opRjointdetails implements Serializable {
	public opjointdetails ext;
}
