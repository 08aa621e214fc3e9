/*
 * Holds one page of product list results: the page value as text and the list of entries, each a
 * MarketProductListItem.
 */
package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.util.ArrayList;

/**
 * 产品数据实体bean
 */
public class MarketProductItem implements FieldIngnorableJsonBean {

	private String page;
	/**
	 * Null when the input has no sp_listdata key. The list is handed back by reference.
	 */
	private ArrayList<MarketProductListItem> sp_listdata;

	public MarketProductItem() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public ArrayList<MarketProductListItem> getSp_listdata() {
		return sp_listdata;
	}

	public void setSp_listdata(ArrayList<MarketProductListItem> sp_listdata) {
		this.sp_listdata = sp_listdata;
	}

}
