/*
 * Pairs a category name with one shop record, the shop held as a MarketShopSubItem under the data
 * key. Either is null when absent.
 */
package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

/**
 * shop 数据实体
 */
public class MarketShopItem implements FieldIngnorableJsonBean {

	private String catname;
	private MarketShopSubItem data;

	public MarketShopItem() {
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public MarketShopSubItem getData() {
		return data;
	}

	public void setData(MarketShopSubItem data) {
		this.data = data;
	}

}
