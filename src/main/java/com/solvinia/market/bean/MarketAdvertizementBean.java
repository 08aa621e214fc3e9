/*
 * Holds one banner entry of the market home page as plain text values, and MarketHomeGetProductRes
 * carries a list of these under acs_banner. Each value is stored and returned unchanged. Nothing
 * is parsed, checked or defaulted, so any field absent from the input stays null.
 */
package com.solvinia.market.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The annotation names no property and leaves ignoreUnknown at its default of false, so, unlike
 * ServiceItem and ServiceProductBean, it adds no tolerance for unknown JSON keys by itself.
 */
@JsonIgnoreProperties
public class MarketAdvertizementBean {

	/**
	 * Jackson takes property names from the accessors, so getAc_id yields the key ac_id and the
	 * JSON keys match these field names exactly. Renaming an accessor changes the key it expects.
	 */
	private String ac_id;
	private String ad_id;
	private String ac_title;
	private String ac_text;
	private String ac_link;
	private String ac_pic;
	private String ac_pic_id;
	private String ac_pic_filename;
	private String ac_status;
	/**
	 * The list order is held as text, so compared as strings "10" sorts before "9". Parse it
	 * before ordering numerically.
	 */
	private String ac_list_order;
	private String ac_attr;
	private String ac_creator;
	private String ac_created_at;
	private String ac_updated_at;

	public MarketAdvertizementBean() {
		super();
	}

	public String getAc_id() {
		return ac_id;
	}

	public void setAc_id(String ac_id) {
		this.ac_id = ac_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAc_title() {
		return ac_title;
	}

	public void setAc_title(String ac_title) {
		this.ac_title = ac_title;
	}

	public String getAc_text() {
		return ac_text;
	}

	public void setAc_text(String ac_text) {
		this.ac_text = ac_text;
	}

	public String getAc_link() {
		return ac_link;
	}

	public void setAc_link(String ac_link) {
		this.ac_link = ac_link;
	}

	public String getAc_pic() {
		return ac_pic;
	}

	public void setAc_pic(String ac_pic) {
		this.ac_pic = ac_pic;
	}

	public String getAc_pic_id() {
		return ac_pic_id;
	}

	public void setAc_pic_id(String ac_pic_id) {
		this.ac_pic_id = ac_pic_id;
	}

	public String getAc_pic_filename() {
		return ac_pic_filename;
	}

	public void setAc_pic_filename(String ac_pic_filename) {
		this.ac_pic_filename = ac_pic_filename;
	}

	public String getAc_status() {
		return ac_status;
	}

	public void setAc_status(String ac_status) {
		this.ac_status = ac_status;
	}

	public String getAc_list_order() {
		return ac_list_order;
	}

	public void setAc_list_order(String ac_list_order) {
		this.ac_list_order = ac_list_order;
	}

	public String getAc_attr() {
		return ac_attr;
	}

	public void setAc_attr(String ac_attr) {
		this.ac_attr = ac_attr;
	}

	public String getAc_creator() {
		return ac_creator;
	}

	public void setAc_creator(String ac_creator) {
		this.ac_creator = ac_creator;
	}

	public String getAc_created_at() {
		return ac_created_at;
	}

	public void setAc_created_at(String ac_created_at) {
		this.ac_created_at = ac_created_at;
	}

	public String getAc_updated_at() {
		return ac_updated_at;
	}

	public void setAc_updated_at(String ac_updated_at) {
		this.ac_updated_at = ac_updated_at;
	}

}
