/*
 * Stand-in for the app's server: the service market (MarketApi, under market_service_base_url
 * = /market/), its web pages (product and info details) and pictures, and the client background
 * (file_server_address + clientbackground/load). Shops, products, categories, ads, news and
 * notices, bookings and event sign-ups are read from stubs/server/seed-market.json and kept in
 * memory; bookings and sign-ups sent while it runs are added to them.
 */
package com.solvinia.stubserver;

import static com.solvinia.stubserver.StubHttp.html;
import static com.solvinia.stubserver.StubHttp.htmlPage;
import static com.solvinia.stubserver.StubHttp.json;
import static com.solvinia.stubserver.StubHttp.params;
import static com.solvinia.stubserver.StubHttp.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubMarket {

	public static final File SEED = new File("stubs/server/seed-market.json");

	/** The first answer of a keyword search holds this many shops and services of each kind. */
	private static final int SEARCH_PREVIEW = 5;

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final String base;
	private final JsonNode seed;
	private final List<JsonNode> orders = new ArrayList<JsonNode>();
	private final List<JsonNode> signups = new ArrayList<JsonNode>();

	public StubMarket(int port) throws IOException {
		this.base = "http://" + StubServer.HOST + ":" + port + "/market/";
		this.seed = new ObjectMapper().readTree(SEED);
		for (JsonNode order : seed.path("orders")) {
			orders.add(order);
		}
		for (JsonNode signup : seed.path("signups")) {
			signups.add(signup);
		}
	}

	public void register(HttpServer server) {
		server.createContext("/market/", this::market);
		server.createContext("/file/clientbackground/load", this::background);
	}

	private void market(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/market/".length());
		Map<String, String> params = params(exchange);
		if (path.startsWith("pic/")) {
			picture(exchange, path);
			return;
		}
		switch (path.replaceAll("/$", "")) {
		case "index.php/mobile_bobao_api/list":
			json(exchange, infoList(params));
			break;
		case "index.php/mobile_shop_api/list":
			json(exchange, shopList(params));
			break;
		case "index.php/mobile_shop_api/category":
			json(exchange, seed.path("shopTypes"));
			break;
		case "index.php/mobile_sp_api/category":
			json(exchange, seed.path("productTypes"));
			break;
		case "index.php/mobile_sp_api/list":
			json(exchange, productList(params));
			break;
		case "index.php/mobile_detail/shop":
			json(exchange, shopDetail(params));
			break;
		case "index.php/mobile_detail/order_post":
			json(exchange, order(params));
			break;
		case "index.php/mobile_detail/signup_post":
			json(exchange, signup(params));
			break;
		case "index.php/mobile_index/index":
			json(exchange, recommended(params));
			break;
		case "index.php/mobile_index/fw":
			json(exchange, home());
			break;
		case "index.php/mobile_index/search":
			json(exchange, search(params));
			break;
		case "index.php/mobile_my_api/index":
			json(exchange, myServices(params));
			break;
		case "index.php/mobile_detail/sp":
			html(exchange, productPage(params.get("id")));
			break;
		case "index.php/mobile_detail/bobao":
			html(exchange, infoPage(params.get("id")));
			break;
		default:
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	// ---- news and notices

	/** ?category ("" all, "1".."4") &page &limit -> MarketInfo {page, list_data}, newest first. */
	private ObjectNode infoList(Map<String, String> params) {
		List<JsonNode> hits = new ArrayList<JsonNode>();
		String category = value(params, "category");
		for (JsonNode info : seed.path("info")) {
			if (category.isEmpty() || category.equals(info.path("category").asText())) {
				hits.add(info);
			}
		}
		Collections.sort(hits, newestFirst("created_at"));
		int page = number(params, "page", 1);
		ObjectNode res = NODES.objectNode();
		res.put("page", String.valueOf(page));
		ArrayNode list = res.putArray("list_data");
		for (JsonNode info : page(hits, page, number(params, "limit", 10), 0)) {
			ObjectNode item = NODES.objectNode();
			item.putAll((ObjectNode) info);
			item.put("thumbnail", url(info.path("thumbnail").asText()));
			item.put("posters", url(info.path("posters").asText()));
			list.add(item);
		}
		return res;
	}

	private String infoPage(String id) {
		JsonNode info = find(seed.path("info"), "id", id);
		if (info == null) {
			return htmlPage("", "<script>MarketJSCallBack.finish();</script>");
		}
		return htmlPage(info.path("title").asText(), "<h3>" + info.path("title").asText() + "</h3><p>"
				+ info.path("created_at").asText().substring(0, 10) + "</p><p>" + info.path("summary").asText() + "</p>");
	}

	// ---- shops

	/** ?catid (shop category, "" all) &keyword &page &pageListNum -> MarketShop {page, listdata}. */
	private ObjectNode shopList(Map<String, String> params) {
		int page = number(params, "page", 1);
		ObjectNode res = NODES.objectNode();
		res.put("page", String.valueOf(page));
		ArrayNode list = res.putArray("listdata");
		for (JsonNode shop : page(shops(value(params, "catid"), value(params, "keyword")), page, number(params, "pageListNum", 10), 0)) {
			ObjectNode item = list.addObject();
			item.put("catname", shopTypeName(shop));
			item.put("data", shopInfo(shop));
		}
		return res;
	}

	private List<JsonNode> shops(String catid, String keyword) {
		List<JsonNode> hits = new ArrayList<JsonNode>();
		for (JsonNode shop : seed.path("shops")) {
			if ((catid.isEmpty() || catid.equals(shop.path("lbid").asText())) && shop.path("shopname").asText().contains(keyword)) {
				hits.add(shop);
			}
		}
		return hits;
	}

	/** ?id &page &pageListNum -> MarketShopDetail {shopcatname, page, shopinfo, sp_listdata}. */
	private ObjectNode shopDetail(Map<String, String> params) {
		ObjectNode res = NODES.objectNode();
		int page = number(params, "page", 1);
		res.put("page", String.valueOf(page));
		JsonNode shop = find(seed.path("shops"), "shopid", params.get("id"));
		if (shop != null) {
			res.put("shopcatname", shopTypeName(shop));
			res.put("shopinfo", shopInfo(shop));
			List<JsonNode> products = new ArrayList<JsonNode>();
			for (JsonNode product : products("", "")) {
				if (product.path("shopid").asText().equals(shop.path("shopid").asText())) {
					products.add(product);
				}
			}
			ArrayNode list = res.putArray("sp_listdata");
			for (JsonNode product : page(products, page, number(params, "pageListNum", 10), 0)) {
				list.add(productItem(product));
			}
		}
		return res;
	}

	/** MarketShopSubItem. */
	private ObjectNode shopInfo(JsonNode shop) {
		ObjectNode info = NODES.objectNode();
		info.put("shopid", shop.path("shopid").asText());
		info.put("shopname", shop.path("shopname").asText());
		info.put("logo", url(shop.path("logo").asText()));
		info.put("catname", shopTypeName(shop));
		info.put("descs", shop.path("descs").asText());
		return info;
	}

	private String shopTypeName(JsonNode shop) {
		JsonNode type = find(seed.path("shopTypes"), "lbid", shop.path("lbid").asText());
		return type == null ? "" : type.path("lbname").asText();
	}

	// ---- products

	/** ?catid (product category, absent or "" all) &keyword &page &pageListNum -> MarketProductItem. */
	private ObjectNode productList(Map<String, String> params) {
		int page = number(params, "page", 1);
		ObjectNode res = NODES.objectNode();
		res.put("page", String.valueOf(page));
		ArrayNode list = res.putArray("sp_listdata");
		for (JsonNode product : page(products(value(params, "catid"), value(params, "keyword")), page, number(params, "pageListNum", 10), 0)) {
			list.add(productItem(product));
		}
		return res;
	}

	/** The products on sale of a category whose name or description holds the keyword. */
	private List<JsonNode> products(String catid, String keyword) {
		List<JsonNode> hits = new ArrayList<JsonNode>();
		for (JsonNode product : seed.path("products")) {
			if ("1".equals(product.path("issell").asText()) && (catid.isEmpty() || catid.equals(product.path("catid").asText()))
					&& (product.path("spname").asText().contains(keyword) || product.path("desc").asText().contains(keyword))) {
				hits.add(product);
			}
		}
		Collections.sort(hits, newestFirst("created"));
		return hits;
	}

	/** MarketProductListItem {catname, pic, data [desc, price], info}. */
	private ObjectNode productItem(JsonNode product) {
		ObjectNode item = NODES.objectNode();
		JsonNode type = find(seed.path("productTypes"), "id", product.path("catid").asText());
		item.put("catname", type == null ? "" : type.path("name").asText());
		item.put("pic", url(product.path("thumb").asText()));
		ArrayNode data = item.putArray("data");
		data.add(product.path("desc").asText());
		data.add(product.path("price").asText());
		ObjectNode info = item.putObject("info");
		for (String key : new String[] {"spid", "catid", "shopid", "spname", "created", "issell"}) {
			info.put(key, product.path(key).asText());
		}
		info.put("thumb", url(product.path("thumb").asText()));
		info.put("status", "1");
		return item;
	}

	/** ServiceProductBean: a product as an ad slot of the given ad id. */
	private ObjectNode productSlot(JsonNode product, String adId) {
		ObjectNode slot = NODES.objectNode();
		slot.put("ac_id", product.path("spid").asText());
		slot.put("ad_id", adId);
		slot.put("ac_title", product.path("spname").asText());
		slot.put("ac_text", product.path("desc").asText());
		slot.put("ac_link", productUrl(product.path("spid").asText()));
		slot.put("ac_pic", url(product.path("thumb").asText()));
		slot.put("ac_goodid", product.path("spid").asText());
		slot.put("ac_catid", product.path("catid").asText());
		slot.put("ac_shopid", product.path("shopid").asText());
		ArrayNode data = slot.putArray("ac_data");
		data.add(product.path("desc").asText());
		data.add(product.path("price").asText());
		return slot;
	}

	private String productUrl(String spid) {
		return base + "index.php/mobile_detail/sp/?id=" + spid;
	}

	/**
	 * The product's page; it offers the way into its shop and sharing through the app's bridge,
	 * and tells the app through finish() when the product is off sale or unknown.
	 */
	private String productPage(String id) {
		JsonNode product = find(seed.path("products"), "spid", id);
		if (product == null || !"1".equals(product.path("issell").asText())) {
			return htmlPage("", "<script>MarketJSCallBack.finish();</script>");
		}
		JsonNode shop = find(seed.path("shops"), "shopid", product.path("shopid").asText());
		return htmlPage(product.path("spname").asText(), "<img src=\"" + url(product.path("thumb").asText()) + "\"/><h3>"
				+ product.path("spname").asText() + "</h3><p>" + product.path("desc").asText() + "</p><p>"
				+ product.path("price").asText() + "</p><p><a href=\"javascript:MarketJSCallBack.intoShop()\">"
				+ (shop == null ? "" : shop.path("shopname").asText()) + "</a></p>"
				+ "<p><a href=\"javascript:MarketJSCallBack.shareProduct()\">分享</a></p>");
	}

	// ---- home, recommendations and search

	/** ?ad_id &pageListNum -> a bare array of ServiceProductBean: the products of that ad slot. */
	private ArrayNode recommended(Map<String, String> params) {
		String adId = value(params, "ad_id");
		List<JsonNode> products = new ArrayList<JsonNode>();
		for (JsonNode spid : seed.path("recommend").path(adId)) {
			JsonNode product = find(seed.path("products"), "spid", spid.asText());
			if (product != null && "1".equals(product.path("issell").asText())) {
				products.add(product);
			}
		}
		ArrayNode res = NODES.arrayNode();
		for (JsonNode product : page(products, 1, number(params, "pageListNum", products.size()), 0)) {
			res.add(productSlot(product, adId));
		}
		return res;
	}

	/** -> MarketHomeGetProductRes {acs_banner, acs_hot_services, acs_selected_stores}. */
	private ObjectNode home() {
		ObjectNode res = NODES.objectNode();
		ArrayNode banner = res.putArray("acs_banner");
		for (JsonNode ad : seed.path("banner")) {
			ObjectNode item = banner.addObject();
			for (String key : new String[] {"ac_id", "ad_id", "ac_title", "ac_text"}) {
				item.put(key, ad.path(key).asText());
			}
			item.put("ac_pic", url(ad.path("ac_pic").asText()));
			item.put("ac_link", productUrl(ad.path("spid").asText()));
		}
		ArrayNode hot = res.putArray("acs_hot_services");
		for (JsonNode spid : seed.path("hotServices")) {
			JsonNode product = find(seed.path("products"), "spid", spid.asText());
			if (product != null) {
				hot.add(productSlot(product, "2"));
			}
		}
		ArrayNode stores = res.putArray("acs_selected_stores");
		for (JsonNode shopid : seed.path("selectedStores")) {
			JsonNode shop = find(seed.path("shops"), "shopid", shopid.asText());
			if (shop != null) {
				ObjectNode item = stores.addObject();
				item.put("ac_id", shop.path("shopid").asText());
				item.put("ad_id", "3");
				item.put("ac_title", shop.path("shopname").asText());
				item.put("ac_text", shop.path("descs").asText());
				item.put("ac_pic", url(shop.path("logo").asText()));
				item.put("ac_catname", shopTypeName(shop));
				item.put("ac_shopid", shop.path("shopid").asText());
			}
		}
		return res;
	}

	/**
	 * ?keyword -> MarketSearchRes with the first SEARCH_PREVIEW shops and services; with
	 * &type ("0" shops, "1" services) &page &pageListNum, the pages of that kind that follow them.
	 */
	private ObjectNode search(Map<String, String> params) {
		String keyword = value(params, "keyword");
		String type = params.get("type");
		ObjectNode res = NODES.objectNode();
		ArrayNode shopData = res.putArray("shop_data");
		ArrayNode spData = res.putArray("sp_data");
		int page = type == null ? 1 : number(params, "page", 1);
		int size = type == null ? SEARCH_PREVIEW : number(params, "pageListNum", 10);
		int skip = type == null ? 0 : SEARCH_PREVIEW;
		if (keyword.isEmpty()) {
			return res;
		}
		if (type == null || "0".equals(type)) {
			for (JsonNode shop : page(shops("", keyword), page, size, skip)) {
				shopData.add(shopInfo(shop));
			}
		}
		if (type == null || "1".equals(type)) {
			for (JsonNode product : page(products("", keyword), page, size, skip)) {
				spData.add(productItem(product));
			}
		}
		return res;
	}

	// ---- bookings and sign-ups

	/**
	 * POST shopid, goods_id, uid, cid, catid, contacts, contact_phone, cname, reply_record ->
	 * MarketSubscribeRes: status 1 when the product is on sale (the booking is kept), else 0.
	 */
	private ObjectNode order(Map<String, String> params) {
		ObjectNode res = NODES.objectNode();
		JsonNode product = find(seed.path("products"), "spid", params.get("goods_id"));
		if (product == null || !"1".equals(product.path("issell").asText())) {
			res.put("status", 0);
			res.put("info", "该服务已下架");
		} else {
			ObjectNode order = NODES.objectNode();
			for (String key : new String[] {"uid", "cid", "contacts", "contact_phone", "cname", "reply_record"}) {
				order.put(key, value(params, key));
			}
			order.put("goods_id", product.path("spid").asText());
			order.put("shopid", product.path("shopid").asText());
			order.put("catid", product.path("catid").asText());
			order.put("created", String.valueOf(System.currentTimeMillis()));
			synchronized (orders) {
				orders.add(order);
			}
			res.put("status", 1);
			res.put("info", "预约成功，服务商会尽快与您联系");
		}
		return res;
	}

	/** ?uid &page &pageListNum -> MarketGetMyServiceRes {list_data}: the user's bookings, newest first. */
	private ObjectNode myServices(Map<String, String> params) {
		List<JsonNode> mine = new ArrayList<JsonNode>();
		synchronized (orders) {
			for (JsonNode order : orders) {
				if (order.path("uid").asText().equals(value(params, "uid"))) {
					mine.add(order);
				}
			}
		}
		Collections.sort(mine, new Comparator<JsonNode>() {
			@Override
			public int compare(JsonNode a, JsonNode b) {
				return Long.compare(b.path("created").asLong(), a.path("created").asLong());
			}
		});
		ObjectNode res = NODES.objectNode();
		ArrayNode list = res.putArray("list_data");
		for (JsonNode order : page(mine, number(params, "page", 1), number(params, "pageListNum", 10), 0)) {
			JsonNode product = find(seed.path("products"), "spid", order.path("goods_id").asText());
			ObjectNode item = list.addObject();
			item.put("spname", product == null ? "" : product.path("spname").asText());
			item.put("thumb", product == null ? "" : url(product.path("thumb").asText()));
			for (String key : new String[] {"created", "reply_record", "catid", "goods_id", "shopid"}) {
				item.put(key, order.path(key).asText());
			}
		}
		return res;
	}

	/**
	 * POST uid, event_id, name, mobile, organization -> MarketSubscribeRes: status 1 when the
	 * event is open and the user not yet signed up for it (the sign-up is kept), else 0.
	 */
	private ObjectNode signup(Map<String, String> params) {
		ObjectNode res = NODES.objectNode();
		JsonNode event = find(seed.path("info"), "id", params.get("event_id"));
		res.put("status", 0);
		if (event == null || !"4".equals(event.path("category").asText())) {
			res.put("info", "活动不存在");
		} else if (!"1".equals(event.path("status").asText())) {
			res.put("info", "0".equals(event.path("status").asText()) ? "活动未开始" : "活动已结束");
		} else {
			synchronized (signups) {
				for (JsonNode signup : signups) {
					if (signup.path("event_id").asText().equals(params.get("event_id")) && signup.path("uid").asText().equals(value(params, "uid"))) {
						res.put("info", "您已报名过该活动");
						return res;
					}
				}
				ObjectNode signup = NODES.objectNode();
				for (String key : new String[] {"uid", "event_id", "name", "mobile", "organization"}) {
					signup.put(key, value(params, key));
				}
				signups.add(signup);
			}
			res.put("status", 1);
			res.put("info", "报名成功");
		}
		return res;
	}

	// ---- background and pictures

	/** file_server_address + clientbackground/load?type -> AppBackgroundRes {ca, mb, lb}. */
	private void background(HttpExchange exchange) throws IOException {
		JsonNode background = seed.path("background");
		ObjectNode res = NODES.objectNode();
		res.put("ca", background.path("ca").asText());
		res.put("mb", url(background.path("mb").asText()));
		res.put("lb", url(background.path("lb").asText()));
		json(exchange, res);
	}

	/** pic/<name>.png: a picture tinted after its name. */
	private void picture(HttpExchange exchange, String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0xffffff);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		reply(exchange, 200, "image/png", out.toByteArray());
	}

	// ---- helpers

	private String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : base + path;
	}

	private static JsonNode find(JsonNode list, String key, String value) {
		for (JsonNode node : list) {
			if (node.path(key).asText().equals(value)) {
				return node;
			}
		}
		return null;
	}

	/** Page (from 1) of the given size of the entries after the first skip ones. */
	private static List<JsonNode> page(List<JsonNode> all, int page, int size, int skip) {
		int from = Math.min(all.size(), skip + Math.max(0, page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + Math.max(0, size)));
	}

	private static Comparator<JsonNode> newestFirst(final String key) {
		return new Comparator<JsonNode>() {
			@Override
			public int compare(JsonNode a, JsonNode b) {
				return b.path(key).asText().compareTo(a.path(key).asText());
			}
		};
	}

	private static String value(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value.trim();
	}

	private static int number(Map<String, String> params, String key, int otherwise) {
		try {
			return Integer.parseInt(value(params, key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
