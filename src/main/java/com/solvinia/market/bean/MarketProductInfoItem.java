/*
 * Holds the descriptive info of one product as text values, embedded as the info part of
 * MarketProductListItem. All values, including ids, timestamps and the selling flag, stay strings
 * exactly as received. Callers parse them where they need numbers, dates or booleans.
 */
package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.io.Serializable;

/**
 * * 产品数据实体bean( info 部分)
 */
public class MarketProductInfoItem implements FieldIngnorableJsonBean, Serializable {

	/**
	 * This item is Java-serialized inside MarketProductListItem, whose info field is not
	 * transient, so this class must stay Serializable for that outer object to serialize. The
	 * constant fixes the stream version, and changing it makes earlier serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String spid;
	private String catid;
	private String shopid;
	private String spname;
	private String thumb;
	private String thumb_name;
	private String scale; // 规模
	private String thumb_id;
	private String industry; // 行业
	private String stage;// 阶段

	private String uid;
	private String created;
	private String modified;
	private String status;
	
	

	/**
	 * The selling flag is text, not a boolean, so checking whether the product is on sale means
	 * comparing the string.
	 */
	private String issell; // isSelling

	public MarketProductInfoItem() {
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb_name() {
		return thumb_name;
	}

	public void setThumb_name(String thumb_name) {
		this.thumb_name = thumb_name;
	}

	public String getThumb_id() {
		return thumb_id;
	}

	public void setThumb_id(String thumb_id) {
		this.thumb_id = thumb_id;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getIssell() {
		return issell;
	}

	public void setIssell(String issell) {
		this.issell = issell;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
