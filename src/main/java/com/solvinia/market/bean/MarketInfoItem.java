package com.solvinia.market.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 资讯数据实体bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketInfoItem implements Serializable {

	/**
	 * Passed between screens as an intent extra, so it must stay Serializable. Every field is
	 * kept as the received text: category is "1".."4", status "0"/"1"/"2", and created_at is a
	 * date-time whose first 10 chars are the date.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String category;
	private String title;
	private String summary;
	private String created_at;
	private String posters;
	private String thumbnail;
	private String status;

	public MarketInfoItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getPosters() {
		return posters;
	}

	public void setPosters(String posters) {
		this.posters = posters;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
