package com.solvinia.market.api;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.c;
import com.loopj.android.http.r;

public class MarketApi extends BaseHttpApi {
	/**
	 * Read from resources when the class first loads, so AppContextHolder must already hold a
	 * context before any member here is used. Paths below are appended directly, so the resource
	 * must end with "/".
	 */
	private static final String baseUrl = AppContextHolder.getContext().getResources()
			.getString(R.string.market_service_base_url) ;
	
	// 查看商家详细信息
	private static final String shopDetailUrl = baseUrl
			+ "index.php/mobile_detail/shop/";
	
	/*
	 * 搜索商品数据
	 * 搜索参数: catid keyword page pageListNum
	 */
	private static final String spListUrl = baseUrl
			+ "index.php/mobile_sp_api/list/";
	
	/*
	 * 搜索店铺数据
	 */
	private static final String shopListUrl = baseUrl
			+ "index.php/mobile_shop_api/list/";
	
	/*
	 * 播报列表 参数: category page limit
	 */
	private static final String bobaoListUrl = baseUrl
			+ "index.php/mobile_bobao_api/list/";
	
	/**
	 * 获取店铺分类列表
	 */
	private static final String shopCategoryUrl = baseUrl
			+ "index.php/mobile_shop_api/category" ;
	/**
	 * 获取商品分类列表
	 */
	private static final String spCategoryUrl = baseUrl
			+ "index.php/mobile_sp_api/category" ;
	
	// 购买下单
	private static final String orderPostUrl = baseUrl
			+ "index.php/mobile_detail/order_post/";
	// 活动报名
	private static final String signupPostUrl = baseUrl
			+ "index.php/mobile_detail/signup_post/";
	
	/**
	 * These URLs are not final, unlike the constants above, so they can be reassigned at runtime.
	 */
	private static String indexUrl = baseUrl + "index.php/mobile_index/index" ;
	/**
	 * 服务-接口
	 */
	private static  String servicesUrl = baseUrl + "index.php/mobile_index/fw" ;
	private static  String searchUrl = baseUrl + "index.php/mobile_index/search" ;
	
	// 我的服务信息数据
	private static  String myIndexUrl = baseUrl + "index.php/mobile_my_api/index" ;
	
	
	/**
	 * This endpoint takes the page size under "limit". The search and detail calls use
	 * "pageListNum" instead. Numbers go out as decimal text, e.g. page 2 becomes "2".
	 */
	private static void loadBobaoByCategory(String category , int page, int pageSize ,c handler, Context ctx){
		r ps = new r() ;
		
		ps.b("category", category);
		ps.b("page", String.valueOf(page));
		ps.b("limit", String.valueOf(pageSize));
		get( ctx , bobaoListUrl , ps , handler );
	}
	
	public static void loadAllBobao(int page, int pageSize ,c handler, Context ctx){
		// An empty category string is what selects all categories.
		loadBobaoByCategory("" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory1(int page, int pageSize ,c handler, Context ctx){
		loadBobaoByCategory("1" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory3(int page, int pageSize ,c handler, Context ctx){
		loadBobaoByCategory("3" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory4(int page, int pageSize ,c handler, Context ctx){
		loadBobaoByCategory("4" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory2(int page, int pageSize ,c handler, Context ctx){
		loadBobaoByCategory("2" , page, pageSize ,handler, ctx);
	}
	
	/**
	 * 
	 * 搜索店铺数据
	 * 
	 * @param catid
	 * @param keyword
	 * @param page
	 * @param pageSize
	 * @param handler
	 * @param ctx
	 */
	public static void searchShops(String catid, String keyword, int page,
			int pageSize, c handler, Context ctx) {
		// Shop and product search send the same four keys to different lists. pageSize goes out as
		// "pageListNum".
		r ps = new r();
		ps.b("catid", catid);
		ps.b("keyword", keyword);
		ps.b("page", String.valueOf(page));
		ps.b("pageListNum", String.valueOf(pageSize));

		get(ctx, shopListUrl, ps, handler);
	}
	
	/**
	 * Sends no parameters; the endpoint returns the full category list.
	 */
	public static void loadShopCategories(c handler, Context ctx){
		r ps = new r() ;
		get( ctx , shopCategoryUrl , ps , handler );
	}
	
	public static void loadSpCategories(c handler, Context ctx){
		r ps = new r() ;
		get( ctx , spCategoryUrl , ps , handler );
	}
	
	/**
	 * 
	 * 搜索商品数据
	 * 
	 * @param catid
	 * @param keyword
	 * @param page
	 * @param pageSize
	 * @param handler
	 * @param ctx
	 */
	public static void searchProducts(String catid, String keyword, int page,
			int pageSize, c handler, Context ctx) {
		r ps = new r();
		ps.b("catid", catid);
		ps.b("keyword", keyword);
		ps.b("page", String.valueOf(page));
		ps.b("pageListNum", String.valueOf(pageSize));

		get(ctx, spListUrl, ps, handler);
	}
	
	
	/**
	 * 点击立即购买提交信息到后台
	 * 
	 * POST shopid,goods_id,uid,cid,catid,contacts,contact_phone,cname,reply_record
	 * 
	 * @param shopid
	 * @param goods_id
	 * @param uid
	 * @param cid
	 * @param catid
	 * @param contacts
	 * @param contact_phone
	 * @param cname
	 * @param reply_record
	 * @param handler
	 * @param ctx
	 */
	public static void submitOrder(String shopid, String goods_id, String uid,
			String cid, String catid, String contacts,
			String contact_phone, String cname,
			String reply_record, c handler, Context ctx) {
		// Sent by POST. The key names must match the server's form fields exactly.
		r rp = new r();
		rp.a("shopid", shopid);
		rp.a("goods_id", goods_id);
		rp.a("uid", uid);
		rp.a("cid", cid);
		rp.a("catid", catid);
		rp.a("contacts", contacts);
		rp.a("contact_phone", contact_phone);
		rp.a("cname", cname);
		rp.a("reply_record", reply_record);
		post(ctx, orderPostUrl, rp, handler);
	}
	
	/**
	 * 
	 * 查看商家详细信息
	 * 
	 * @param id
	 * @param page
	 * @param pageListNum
	 * @param handler
	 * @param ctx
	 */
	public static void loadShopDetail(String id, int page, int pageListNum,
			c handler, Context ctx) {
		r rp = new r();
		rp.b("id", id);
		rp.b("page", String.valueOf(page));
		rp.b("pageListNum", String.valueOf(pageListNum));
		get(ctx, shopDetailUrl, rp, handler);
	}
	
	/**
	 * The eventid argument is sent under the key "event_id".
	 */
	public static void submitSignup(String uid, String eventid, String name, String mobile, String organization, c handler, Context ctx){
		r rp = new r();
		rp.b("uid", uid);
		rp.b("event_id", eventid);
		rp.b("name", name);
		rp.b("mobile", mobile);
		rp.b("organization", organization);
		post( ctx , signupPostUrl , rp , handler );
	}
	
	
	/**
	 * 首页数据接口
	 * 
	 * @param handler
	 */
	public static void loadIndexAds(int pageSize, c handler) {
		// Uses the application context from AppContextHolder, not a caller's context. ad_id is
		// always 5; only the page size varies.
		r rp = new r();
		rp.b("ad_id", String.valueOf(5));
		rp.b("pageListNum", String.valueOf(pageSize));

		get(AppContextHolder.getContext(), indexUrl, rp, handler);
	}

	/**
	 * 服务-接口
	 * 
	 * @param handler
	 */
	public static void loadServices(c handler) {
		r rp = new r();

		get(AppContextHolder.getContext(), servicesUrl, rp, handler);
	}

	/**
	 * 按关键字搜索
	 * 
	 * @param handler
	 */
	public static void searchByKeyword(String keyword, c handler) {
		r rp = new r();

		rp.b("keyword", keyword);

		get(AppContextHolder.getContext(), searchUrl, rp, handler);
	}

	/**
	 * Shares searchUrl with searchByKeyword and adds type and paging.
	 */
	public static void searchByType(String type, int page, int pageListNum,
			String keyword, c handler) {
		r rp = new r();

		rp.b("type", type);
		rp.b("page", String.valueOf(page));
		rp.b("pageListNum", String.valueOf(pageListNum));
		rp.b("keyword", keyword);

		get(AppContextHolder.getContext(), searchUrl, rp, handler);
	}

	/**
	 * 
	 * 服务-个人发布信息接口 数据
	 * 
	 * @param uid
	 * @param page
	 * @param pageListNum
	 * @param handler
	 */
	public static void loadMyIndex(String uid, int page, int pageListNum,
			c handler) {
		r rp = new r();

		rp.b("uid", uid);
		rp.b("page", String.valueOf(page));
		rp.b("pageListNum", String.valueOf(pageListNum));

		get(AppContextHolder.getContext(), myIndexUrl, rp, handler);
	}
	
	/**
	 * Goes to the file server address resource, not baseUrl, with type fixed to "3".
	 */
	public static void loadClientBackground(c handler){
		r rp = new r();
		rp.b("type", "3");
		get(AppContextHolder.getContext(), AppContextHolder.getContext().getResources()
				.getString(R.string.file_server_address) + "clientbackground/load", rp, handler);
	}
}
