package com.solvinia.market.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of order_post and signup_post: status 1 means success, info is the message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketSubscribeRes {

	private int status;
	private String info;

	public MarketSubscribeRes() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
