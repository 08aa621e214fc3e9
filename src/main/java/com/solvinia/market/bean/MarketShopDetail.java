/*
 * Holds one page of a shop's products: the shop's category name, the page value, the shop record
 * itself and its product entries. The entries reuse MarketProductListItem, as MarketProductItem
 * does.
 */
package com.solvinia.market.bean;

import com.solvinia.oa.approve.bean.FieldIngnorableJsonBean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 商家下具体产品的实体bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MarketShopDetail implements FieldIngnorableJsonBean {

	/**
	 * Unknown JSON keys are ignored on reading. With NON_NULL inclusion, any of these four fields
	 * left null is omitted when written.
	 */
	private String shopcatname;
	private String page;
	private MarketShopSubItem shopinfo;
	private ArrayList<MarketProductListItem> sp_listdata;

	public MarketShopDetail() {
	}

	public String getShopcatname() {
		return shopcatname;
	}

	public void setShopcatname(String shopcatname) {
		this.shopcatname = shopcatname;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public MarketShopSubItem getShopinfo() {
		return shopinfo;
	}

	public void setShopinfo(MarketShopSubItem shopinfo) {
		this.shopinfo = shopinfo;
	}

	public ArrayList<MarketProductListItem> getSp_listdata() {
		return sp_listdata;
	}

	public void setSp_listdata(ArrayList<MarketProductListItem> sp_listdata) {
		this.sp_listdata = sp_listdata;
	}

}
