/*
 * Holds one product list entry: a category name, a picture, a string list, the nested info part,
 * and the section type and text that SectionItem requires for grouping entries in a list.
 */
package com.solvinia.market.bean;

import com.solvinia.market.util.SectionItem;
import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 产品数据实体bean (data 部分)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MarketProductListItem implements SectionItem,FieldIngnorableJsonBean, Serializable {

	private static final long serialVersionUID = 1L;

	private String catname;
	private String pic;
	/**
	 * The declared ArrayList type guarantees the stored list is Serializable, which Java
	 * serialization of the entry needs.
	 */
	private ArrayList<String> data;
	private MarketProductInfoItem info;
	/**
	 * As an int, sectionType defaults to 0 until set and is never null, so NON_NULL inclusion
	 * always writes it. A null sectionText, pic, data or info is left out of the JSON.
	 */
	private int sectionType;
	private String sectionText; // sectionText

	public MarketProductListItem() {
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public MarketProductInfoItem getInfo() {
		return info;
	}

	public void setInfo(MarketProductInfoItem info) {
		this.info = info;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
