package com.solvinia.market.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of mobile_my_api/index. list_data stays null when the key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketGetMyServiceRes {

	private List<MarketMyServiceBean> list_data;

	public MarketGetMyServiceRes() {
	}

	public List<MarketMyServiceBean> getList_data() {
		return list_data;
	}

	public void setList_data(List<MarketMyServiceBean> list_data) {
		this.list_data = list_data;
	}

}
