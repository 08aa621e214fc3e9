package com.solvinia.host;

import com.solvinia.circle.ui.activity.ActSolviniaCircleWebView;
import com.solvinia.circle.ui.activity.ActSolviniaImageGallery;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;
import com.solvinia.market.bean.MarketInfoItem;
import com.solvinia.market.bean.MarketProductInfoItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.share.SolviniaShareActivity;
import com.solvinia.market.ui.ActSolviniaMarketActivityRegister;
import com.solvinia.market.ui.ActSolviniaMarketAdvertizement;
import com.solvinia.market.ui.ActSolviniaMarketInfoDetail;
import com.solvinia.market.ui.ActSolviniaMarketShopDetail;
import com.solvinia.market.ui.ActSolviniaMarketSubscribe;
import com.solvinia.market.ui.ActSolviniaProductDetail;
import com.solvinia.market.ui.ActSolviniaShopDesc;
import com.solvinia.market.ui.MarketAdvertizementFragment;
import com.solvinia.market.ui.MarketInfoDetailFragment;
import com.solvinia.market.ui.MarketSubscribeFragment;
import com.solvinia.market.ui.ShopDescFragment;
import com.solvinia.market.ui.ShopDetailFragment;
import com.solvinia.redenvelope.ui.ActRedEnvelopeDetail;
import com.solvinia.redenvelope.ui.ActShakeForRedEnvelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solvinia.protobuf.circle.Circle;

/** The screens whose callers pass extras. */
final class OtherScreens {

	/**
	 * Builds a new mutable list on every call, in the order the cases are added. Every case comes
	 * from ScreenCase.open, which leaves signedIn at its default of true, so all of them open with
	 * a user signed in.
	 */
	static List<ScreenCase> cases() {
		List<ScreenCase> cases = new ArrayList<ScreenCase>();
		// circle: a link wave, a wave's pictures, its author's page and the wave itself
		cases.add(ScreenCase.open(ActSolviniaCircleWebView.class, intent -> {
			// The query is joined from two literals and becomes ...?id=5&type=1; the id 5 is the
			// same number the wave-detail case sends as its wave id.
			intent.putExtra("URL", "http://127.0.0.1:18081/news/view?id=5" + "&type=1");
		}));
		cases.add(ScreenCase.open(ActSolviniaImageGallery.class, intent -> {
			// The picture links go in as an ArrayList of strings and the index as an int. The
			// author ids below are longs (2L), so each screen must read its extras with the getter
			// of the matching type, or it gets the default value.
			intent.putExtra("image_uris", new ArrayList<String>(Arrays.asList("http://127.0.0.1:18081/pic/1.jpg", "http://127.0.0.1:18081/pic/2.jpg")));
			intent.putExtra("current_index", 1);
		}));
		cases.add(ScreenCase.open(ActSolviniaPersonalHomePage.class, intent -> {
			// Author 2 is the same author id that the wave-detail case sends together with wave 5.
			intent.putExtra("author_id", 2L);
			intent.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
		}));
		cases.add(ScreenCase.open(ActSolviniaWaveDetail.class, intent -> {
			intent.putExtra("wave_id", 5L);
			intent.putExtra("author_id", 2L);
		}));
		// market: a row of the info list, its sign-up and share, an ad, a shop and a product
		cases.add(ScreenCase.open(ActSolviniaMarketInfoDetail.class, intent -> {
			// The whole info bean is sent, and its id and category are also read back from that
			// same bean as separate string extras, so the three extras cannot disagree.
			MarketInfoItem item = new MarketInfoItem();
			item.setId("12");
			item.setCategory("4");
			item.setTitle("Open day");
			item.setSummary("The park opens its doors");
			item.setCreated_at("2015-06-01 10:00:00");
			item.setStatus("1");
			intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_ID, item.getId());
			intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_CATEGORY, item.getCategory());
			intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_ITEM, item);
		}));
		// Activity id "12" is the same string as the info item's id in the case above.
		cases.add(ScreenCase.open(ActSolviniaMarketActivityRegister.class, intent -> {
			intent.putExtra(MarketSubscribeFragment.EXTRA_ACTIVITY_ID, "12");
		}));
		cases.add(ScreenCase.open(ActSolviniaMarketAdvertizement.class, intent -> {
			intent.putExtra(MarketAdvertizementFragment.advLinkKey, "http://127.0.0.1:18081/market/index.php/ad/3");
			intent.putExtra(MarketAdvertizementFragment.advTitleKey, "Spring offer");
		}));
		cases.add(ScreenCase.open(ActSolviniaMarketShopDetail.class, intent -> {
			// Shop id "7" is the same string as the shop id that product() sets.
			intent.putExtra(ShopDetailFragment.EXTRA_SHOP_ID, "7");
		}));
		cases.add(ScreenCase.open(ActSolviniaShopDesc.class, intent -> {
			intent.putExtra(ShopDescFragment.EXTRA_SHOP_DESC, "Accounting and tax services for the park");
		}));
		cases.add(ScreenCase.open(ActSolviniaProductDetail.class, intent -> {
			// The three id extras are read from the product bean itself, so they always equal the
			// row's fields: category 3, goods 42 and shop 7.
			MarketProductListItem item = product();
			intent.putExtra("_product_cat_id", item.getInfo().getCatid());
			intent.putExtra("_product_goods_id", item.getInfo().getSpid());
			intent.putExtra("_product_shop_id", item.getInfo().getShopid());
			intent.putExtra("_market_product_list_item", item);
		}));
		cases.add(ScreenCase.open(ActSolviniaMarketSubscribe.class, intent -> {
			// These are the same three ids that product() holds, given here as literals and
			// without the bean.
			intent.putExtra("_product_cat_id", "3");
			intent.putExtra("_product_goods_id", "42");
			intent.putExtra("_product_shop_id", "7");
		}));
		cases.add(ScreenCase.open(SolviniaShareActivity.class, intent -> {
			// The share case sends the whole product row plus a detail link whose id=42 equals the
			// row's goods id.
			intent.putExtra(SolviniaShareActivity.productExtraKey, product());
			intent.putExtra(SolviniaShareActivity.urlExtraKey, "http://127.0.0.1:18081/market/index.php/mobile_detail/sp/?id=42");
		}));
		// red envelopes: a packet to shake for, and a won ticket
		cases.add(ScreenCase.open(ActShakeForRedEnvelope.class, intent -> {
			// The packet id is a long (9L), so it must be read back with a long getter.
			intent.putExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID, 9L);
		}));
		cases.add(ScreenCase.open(ActRedEnvelopeDetail.class, intent -> {
			// The extra is a message that build() has already produced, not a builder, so it
			// cannot change after it is put; protobuf messages are immutable.
			intent.putExtra(ActRedEnvelopeDetail.EXTRA_TICKET, Circle.PBRedPacketTicket.newBuilder()
					.setCotent("A cinema ticket").setCost(30f).setRobbedAt(1433152800000L).setCode("8F3K2").setEmpty(false).build());
		}));
		return cases;
	}

	/** A product row of a shop's list. */
	private static MarketProductListItem product() {
		// Creates a new info bean and list row on each call, so the two cases that use it never
		// share an instance. The info bean carries the ids, name and thumb; the row carries the
		// category name and the info.
		MarketProductInfoItem info = new MarketProductInfoItem();
		info.setSpid("42");
		info.setCatid("3");
		info.setShopid("7");
		info.setSpname("Bookkeeping");
		info.setThumb("http://127.0.0.1:18081/market/pic/42.jpg");
		MarketProductListItem item = new MarketProductListItem();
		item.setCatname("Finance");
		item.setInfo(info);
		return item;
	}
}
