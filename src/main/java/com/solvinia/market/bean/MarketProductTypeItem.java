/*
 * Holds one entry decoded from JSON as four text fields, which Jackson fills through the
 * no-argument constructor and the setters.
 */
package com.solvinia.market.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * * 服务分类数据实体bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketProductTypeItem {

	/**
	 * Each field is bound to the JSON key of the same name and kept as received text, ids
	 * included; the class annotation makes Jackson skip any other keys.
	 */
	private String id;
	private String name;
	private String parentid;
	private String android_icon;

	public MarketProductTypeItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getAndroid_icon() {
		return android_icon;
	}

	public void setAndroid_icon(String android_icon) {
		this.android_icon = android_icon;
	}

}
