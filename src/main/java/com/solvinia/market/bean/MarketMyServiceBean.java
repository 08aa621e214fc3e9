package com.solvinia.market.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 我的预约服务数据实体bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketMyServiceBean {

	/**
	 * Every field is bound to the JSON key of the same name through its accessors and kept as the
	 * received text, ids and the created timestamp included.
	 */
	private String spname;
	private String thumb;
	private String created;
	private String reply_record;
	private String catid;
	private String goods_id;
	private String shopid;

	public MarketMyServiceBean() {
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

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getReply_record() {
		return reply_record;
	}

	public void setReply_record(String reply_record) {
		this.reply_record = reply_record;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

}
