/*
 * Groups the three lists that make up the market home page: banner entries, hot service products
 * and selected shops. Each list is held as given and returned by reference.
 */
package com.solvinia.market.bean;

import java.util.List;

public class MarketHomeGetProductRes {
	/**
	 * List<MarketAdvertizementBean> acs_banner; 广告
	 * List<ServiceProductBean> acs_hot_services; 热点服务
	 * List<ServiceShopBean> acs_selected_stores; 特色商家
	 */
	List<MarketAdvertizementBean> acs_banner;
	/**
	 * The fields are package-private, so classes in this package can read or replace the lists
	 * without the accessors. A list whose key is missing stays null rather than empty.
	 */
	List<ServiceProductBean> acs_hot_services;
	List<ServiceShopBean> acs_selected_stores;

	public MarketHomeGetProductRes() {
		super();
	}

	public List<MarketAdvertizementBean> getAcs_banner() {
		return acs_banner;
	}

	public void setAcs_banner(List<MarketAdvertizementBean> acs_banner) {
		this.acs_banner = acs_banner;
	}

	public List<ServiceProductBean> getAcs_hot_services() {
		return acs_hot_services;
	}

	public void setAcs_hot_services(List<ServiceProductBean> acs_hot_services) {
		this.acs_hot_services = acs_hot_services;
	}

	public List<ServiceShopBean> getAcs_selected_stores() {
		return acs_selected_stores;
	}

	public void setAcs_selected_stores(List<ServiceShopBean> acs_selected_stores) {
		this.acs_selected_stores = acs_selected_stores;
	}

}
