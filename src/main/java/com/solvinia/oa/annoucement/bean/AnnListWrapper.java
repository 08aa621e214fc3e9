package com.solvinia.oa.annoucement.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.util.ArrayList;

/**
 * Reply of the announcement list: one page of rows under "ext".
 */
public class AnnListWrapper implements FieldIngnorableJsonBean {

	private ArrayList<AnnListItem> ext;

	public ArrayList<AnnListItem> getExt() {
		return ext;
	}

	public void setExt(ArrayList<AnnListItem> ext) {
		this.ext = ext;
	}
}
