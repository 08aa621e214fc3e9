package com.solvinia.market.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 资讯列表数据实体bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketInfo {

	/**
	 * page is kept as the received text. list_data stays null when the key is absent.
	 */
	private String page;
	private ArrayList<MarketInfoItem> list_data;

	public MarketInfo() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public ArrayList<MarketInfoItem> getList_data() {
		return list_data;
	}

	public void setList_data(ArrayList<MarketInfoItem> list_data) {
		this.list_data = list_data;
	}

}
