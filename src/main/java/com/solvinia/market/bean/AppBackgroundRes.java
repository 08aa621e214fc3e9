package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys in the server reply are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppBackgroundRes implements FieldIngnorableJsonBean {

	/**
	 * ca 背景皮肤版本
	 * mb 大图地址（手机）
	 * lb 小图地址 （平板）
	 */
	@JsonProperty("lb")
	private String lb;

	/**
	 * ca 背景皮肤版本
	 * mb 大图地址（手机）
	 * lb 小图地址 （平板）
	 */
	@JsonProperty("ca")
	private String verson;

	/**
	 * ca 背景皮肤版本
	 * mb 大图地址（手机）
	 * lb 小图地址 （平板）
	 */
	@JsonProperty("mb")
	private String picurl;

	public AppBackgroundRes() {
		super();
	}

	public String getLb() {
		return lb;
	}

	public void setLb(String lb) {
		this.lb = lb;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	/**
	 * Holds "ca" as text. The caller parses it with Integer.parseInt, so it must be a plain
	 * integer.
	 */
	public String getVerson() {
		return verson;
	}

	public void setVerson(String verson) {
		this.verson = verson;
	}

}
