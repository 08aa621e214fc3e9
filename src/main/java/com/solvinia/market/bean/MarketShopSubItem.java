package com.solvinia.market.bean;

import com.solvinia.market.util.SectionItem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * shop 数据实体 (data 部分)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketShopSubItem implements SectionItem {

	/**
	 * Every field is kept as the received text. sectionType and sectionText come from
	 * SectionItem and are set by the search list, not by the server.
	 */
	private String shopid;
	private String shopname;
	private String logo;
	private String catname;
	private String descs;
	private int sectionType;
	private String sectionText;

	public MarketShopSubItem() {
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getDescs() {
		return descs;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

	@Override
	public int getSectionType() {
		return sectionType;
	}

	@Override
	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}

	@Override
	public String getSectionText() {
		return sectionText;
	}

	@Override
	public void setSectionText(String sectionText) {
		this.sectionText = sectionText;
	}

}
