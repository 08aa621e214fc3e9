/*
 * Holds a search result split into matching shops and matching products. Either list is null when
 * its key is absent, and each is returned by reference.
 */
package com.solvinia.market.bean;

import java.util.List;

public class MarketSearchRes {

	List<MarketShopSubItem> shop_data;

	List<MarketProductListItem> sp_data;

	public MarketSearchRes() {
		super();
	}

	public List<MarketShopSubItem> getShop_data() {
		return shop_data;
	}

	public void setShop_data(List<MarketShopSubItem> shop_data) {
		this.shop_data = shop_data;
	}

	public List<MarketProductListItem> getSp_data() {
		return sp_data;
	}

	public void setSp_data(List<MarketProductListItem> sp_data) {
		this.sp_data = sp_data;
	}

}
