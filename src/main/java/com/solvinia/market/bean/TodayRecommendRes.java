/*
 * Wraps the list of selected services that Jackson decodes from one JSON response.
 */
package com.solvinia.market.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TodayRecommendRes {
	/**
	 * It starts as an empty list, so a response without this key gives an empty list rather than
	 * null.
	 */
	List<ServiceProductBean> acs_selected_services = new ArrayList<ServiceProductBean>();

	public List<ServiceProductBean> getAcs_selected_services() {
		return acs_selected_services;
	}

	public void setAcs_selected_services(List<ServiceProductBean> acs_selected_services) {
		this.acs_selected_services = acs_selected_services;
	}
	
	

}
