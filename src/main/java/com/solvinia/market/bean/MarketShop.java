package com.solvinia.market.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * shop 列表数据实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketShop {

	/**
	 * page is kept as the received text. listdata stays null when the key is absent.
	 */
	private String page;
	private ArrayList<MarketShopItem> listdata;

	public MarketShop() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public ArrayList<MarketShopItem> getListdata() {
		return listdata;
	}

	public void setListdata(ArrayList<MarketShopItem> listdata) {
		this.listdata = listdata;
	}

}
