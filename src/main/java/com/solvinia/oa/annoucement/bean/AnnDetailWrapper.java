package com.solvinia.oa.annoucement.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

/**
 * Reply of the announcement view: the detail under "ext".
 */
public class AnnDetailWrapper implements FieldIngnorableJsonBean {

	private AnnDetail ext;

	public AnnDetail getExt() {
		return ext;
	}

	public void setExt(AnnDetail ext) {
		this.ext = ext;
	}
}
