/*
 * Holds one search-friends result that combines an account with its work profile (trade, company,
 * position and experience details), and Jackson 1.x reads and writes it as JSON through its
 * getters and setters.
 */
package com.solvinia.chat.http.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Null fields are left out when this is written to JSON, and unknown JSON properties are skipped
 * when it is read instead of failing.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchFriendsBusinessInfo {

	private String id;
	private AccountInfo passport;
	private String tradeId;
	private String likeTradeId;
	private String corpName;
	private String positionName;
	private String corpWebsite;
	private String corpAddress;
	private String corpIntro;
	private String experience;

	/**
	 * Each field has a plain getter and setter with no checks, and Jackson takes the JSON property
	 * names from these pairs.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public AccountInfo getPassport() {
		return passport;
	}

	public void setPassport(AccountInfo passport) {
		this.passport = passport;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getLikeTradeId() {
		return likeTradeId;
	}

	public void setLikeTradeId(String likeTradeId) {
		this.likeTradeId = likeTradeId;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getCorpWebsite() {
		return corpWebsite;
	}

	public void setCorpWebsite(String corpWebsite) {
		this.corpWebsite = corpWebsite;
	}

	public String getCorpAddress() {
		return corpAddress;
	}

	public void setCorpAddress(String corpAddress) {
		this.corpAddress = corpAddress;
	}

	public String getCorpIntro() {
		return corpIntro;
	}

	public void setCorpIntro(String corpIntro) {
		this.corpIntro = corpIntro;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

}
