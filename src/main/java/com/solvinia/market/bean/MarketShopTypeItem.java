/*
 * Holds one shop category record as six text values, read and returned unchanged. Nothing is
 * parsed or checked, so an absent key leaves its field null.
 */
package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

/**
 * * 商户分类数据实体bean
 */
public class MarketShopTypeItem  implements FieldIngnorableJsonBean{

	/**
	 * Each JSON key maps to the field of the same name through its accessor, so getLbid reads the
	 * key lbid. A renamed accessor changes the key.
	 */
	private String lbid;
	private String lbname;
	private String pid;
	private String arrparentid;
	private String sptablename;
	private String android_icon;

	public MarketShopTypeItem() {
	}

	public String getLbid() {
		return lbid;
	}

	public void setLbid(String lbid) {
		this.lbid = lbid;
	}

	public String getLbname() {
		return lbname;
	}

	public void setLbname(String lbname) {
		this.lbname = lbname;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getArrparentid() {
		return arrparentid;
	}

	public void setArrparentid(String arrparentid) {
		this.arrparentid = arrparentid;
	}

	public String getSptablename() {
		return sptablename;
	}

	public void setSptablename(String sptablename) {
		this.sptablename = sptablename;
	}

	public String getAndroid_icon() {
		return android_icon;
	}

	public void setAndroid_icon(String android_icon) {
		this.android_icon = android_icon;
	}

}
