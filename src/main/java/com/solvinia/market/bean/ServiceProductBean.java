/*
 * Holds one hot service product of the market home page, listed in MarketHomeGetProductRes under
 * acs_hot_services. It carries the ac_ text fields of a banner entry plus product, category and
 * shop ids and a string array. All of these are stored and returned unchanged, and unknown JSON
 * keys are skipped on reading.
 */
package com.solvinia.market.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * 热点产品服务
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceProductBean {

	/**
	 * No constructor is declared, so Java's implicit no-argument one lets Jackson create this bean
	 * before the setters fill these fields. Each JSON key matches a field name through its
	 * accessor.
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
	private String ac_list_order;
	private String ac_attr;
	private String ac_creator;
	private String ac_created_at;
	private String ac_updated_at;
	/**
	 * These three ids are text too, so a caller that opens the product, category or shop must use
	 * them as strings or parse them itself.
	 */
	private String ac_goodid;
	private String ac_catid;
	private String ac_shopid;

	/**
	 * The array is kept and returned by reference, so writing into the array from getAc_data
	 * changes this bean's contents. A JSON array fills it, and a missing key leaves it null.
	 */
	private String[] ac_data;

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

	public String getAc_goodid() {
		return ac_goodid;
	}

	public void setAc_goodid(String ac_goodid) {
		this.ac_goodid = ac_goodid;
	}

	public String getAc_catid() {
		return ac_catid;
	}

	public void setAc_catid(String ac_catid) {
		this.ac_catid = ac_catid;
	}

	public String getAc_shopid() {
		return ac_shopid;
	}

	public void setAc_shopid(String ac_shopid) {
		this.ac_shopid = ac_shopid;
	}

	public String[] getAc_data() {
		return ac_data;
	}

	public void setAc_data(String[] ac_data) {
		this.ac_data = ac_data;
	}

}
