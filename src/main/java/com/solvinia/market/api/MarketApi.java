/*
 * Builds the app's requests to the market service and sends them without waiting for a reply. Most
 * endpoint URLs are static constants made by appending a path to a base address, which is read
 * from a string resource once, when the class is initialised. Each public method copies its
 * arguments into a RequestParams, turning int page values into strings, and passes them to the
 * inherited get or post along with the caller's handler, which receives the response later.
 * Methods that take no Context use the application context from AppContextHolder.
 */
package com.solvinia.market.api;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MarketApi extends BaseHttpApi {
	/**
	 * This is evaluated during class initialisation, so AppContextHolder must already hold a
	 * context before MarketApi is first used, and every URL below keeps whatever base value was
	 * read at that moment.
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
	
	private static String indexUrl = baseUrl + "index.php/mobile_index/index" ;
	/**
	 * 服务-接口
	 */
	private static  String servicesUrl = baseUrl + "index.php/mobile_index/fw" ;
	/**
	 * searchByKeyword and searchByType both use this URL and differ only in the parameters they
	 * send.
	 */
	private static  String searchUrl = baseUrl + "index.php/mobile_index/search" ;
	
	// 我的服务信息数据
	private static  String myIndexUrl = baseUrl + "index.php/mobile_my_api/index" ;
	
	
	/**
	 * Shared body of the loadAllBobao and loadBobaoCategoryN wrappers. The page size goes out
	 * under the key limit, not pageListNum as in the search calls; for example, category "3", page
	 * 2 and pageSize 10 send category=3, page=2, limit=10.
	 */
	private static void loadBobaoByCategory(String category , int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
		RequestParams ps = new RequestParams() ;
		
		ps.put("category", category);
		ps.put("page", String.valueOf(page));
		ps.put("limit", String.valueOf(pageSize));
		get( ctx , bobaoListUrl , ps , handler );
	}
	
	/**
	 * This wrapper passes an empty category string, while the others pass the fixed codes "1" to
	 * "4", so callers cannot choose any other category.
	 */
	public static void loadAllBobao(int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
		loadBobaoByCategory("" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory1(int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
		loadBobaoByCategory("1" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory3(int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
		loadBobaoByCategory("3" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory4(int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
		loadBobaoByCategory("4" , page, pageSize ,handler, ctx);
	}
	public static void loadBobaoCategory2(int page, int pageSize ,AsyncHttpResponseHandler handler, Context ctx){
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
			int pageSize,AsyncHttpResponseHandler handler, Context ctx) {
		// This builds the same four parameters as searchProducts, with catid and keyword passed as
		// given; only the target URL, shopListUrl, differs.
		RequestParams ps = new RequestParams();
		ps.put("catid", catid);
		ps.put("keyword", keyword);
		ps.put("page", String.valueOf(page));
		ps.put("pageListNum", String.valueOf(pageSize));

		get(ctx, shopListUrl, ps, handler);
	}
	
	public static void loadShopCategories(AsyncHttpResponseHandler handler, Context ctx){
		RequestParams ps = new RequestParams() ;
		get( ctx , shopCategoryUrl , ps , handler );
	}
	
	/**
	 * Like loadShopCategories, this sends an empty parameter set, but to spCategoryUrl.
	 */
	public static void loadSpCategories(AsyncHttpResponseHandler handler, Context ctx){
		RequestParams ps = new RequestParams() ;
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
			int pageSize,AsyncHttpResponseHandler handler, Context ctx) {
		// The parameters match searchShops exactly, so renaming one of them usually means changing
		// both methods together.
		RequestParams ps = new RequestParams();
		ps.put("catid", catid);
		ps.put("keyword", keyword);
		ps.put("page", String.valueOf(page));
		ps.put("pageListNum", String.valueOf(pageSize));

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
			String reply_record,AsyncHttpResponseHandler handler, Context ctx) {
		// This is sent as POST, unlike the read calls, and each of the nine arguments becomes a
		// form field under its own argument name.
		RequestParams rp = new RequestParams();
		rp.put("shopid", shopid);
		rp.put("goods_id", goods_id);
		rp.put("uid", uid);
		rp.put("cid", cid);
		rp.put("catid", catid);
		rp.put("contacts", contacts);
		rp.put("contact_phone", contact_phone);
		rp.put("cname", cname);
		rp.put("reply_record", reply_record);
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
			AsyncHttpResponseHandler handler, Context ctx) {
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		rp.put("page", String.valueOf(page));
		rp.put("pageListNum", String.valueOf(pageListNum));
		get(ctx, shopDetailUrl, rp, handler);
	}
	
	/**
	 * eventid is sent under the key event_id; the other four fields keep their argument names.
	 */
	public static void submitSignup(String uid, String eventid, String name, String mobile, String organization,AsyncHttpResponseHandler handler, Context ctx){
		RequestParams rp = new RequestParams();
		rp.put("uid", uid);
		rp.put("event_id", eventid);
		rp.put("name", name);
		rp.put("mobile", mobile);
		rp.put("organization", organization);
		post( ctx , signupPostUrl , rp , handler );
	}
	
	
	/**
	 * 首页数据接口
	 * 
	 * @param handler
	 */
	public static void loadIndexAds(int pageSize,AsyncHttpResponseHandler handler) {
		// ad_id is always the fixed value 5 and only the page size comes from the caller; for
		// example, pageSize 8 sends ad_id=5 and pageListNum=8.
		RequestParams rp = new RequestParams();
		rp.put("ad_id", String.valueOf(5));
		rp.put("pageListNum", String.valueOf(pageSize));

		get(AppContextHolder.getContext(), indexUrl, rp, handler);
	}

	/**
	 * 服务-接口
	 * 
	 * @param handler
	 */
	public static void loadServices(AsyncHttpResponseHandler handler) {
		// No parameters are added, so this is a plain GET of servicesUrl.
		RequestParams rp = new RequestParams();

		get(AppContextHolder.getContext(), servicesUrl, rp, handler);
	}

	/**
	 * 按关键字搜索
	 * 
	 * @param handler
	 */
	public static void searchByKeyword(String keyword,AsyncHttpResponseHandler handler) {
		// Only the keyword is sent here; searchByType adds type and paging to the same URL.
		RequestParams rp = new RequestParams();

		rp.put("keyword", keyword);

		get(AppContextHolder.getContext(), searchUrl, rp, handler);
	}

	/**
	 * Here keyword comes after the paging arguments, whereas searchShops and searchProducts take
	 * it before them.
	 */
	public static void searchByType(String type, int page, int pageListNum,
			String keyword,AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();

		rp.put("type", type);
		rp.put("page", String.valueOf(page));
		rp.put("pageListNum", String.valueOf(pageListNum));
		rp.put("keyword", keyword);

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
			AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();

		rp.put("uid", uid);
		rp.put("page", String.valueOf(page));
		rp.put("pageListNum", String.valueOf(pageListNum));

		get(AppContextHolder.getContext(), myIndexUrl, rp, handler);
	}
	
	/**
	 * This is the only call that does not use baseUrl: its URL is built on each call from the
	 * file_server_address resource plus "clientbackground/load", so that resource has to end with
	 * a path separator. type is always "3".
	 */
	public static void loadClientBackground(AsyncHttpResponseHandler handler){
		RequestParams rp = new RequestParams();
		rp.put("type", "3");
		get(AppContextHolder.getContext(), AppContextHolder.getContext().getResources()
				.getString(R.string.file_server_address) + "clientbackground/load", rp, handler);
	}
}
