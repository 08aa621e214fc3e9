/*
 * Checks the company home page, reached through the main screen's market tab, for a signed-in
 * MarketUser. @Before clicks the tab and waits until both a recommendation and an app tile show,
 * so each test starts on a loaded page; @After logs the user out. The tests read texts and toasts,
 * and inspect the intents the main activity starts through Robolectric's shadow, which records
 * each start instead of launching it.
 */
package com.solvinia.market.ui;

import static com.solvinia.market.ui.MarketUser.run;
import static com.solvinia.market.ui.MarketUser.screen;
import static com.solvinia.market.ui.MarketUser.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.huhoochat.R;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.approve.activity.ActSolviniaApproveMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The market tab of the main screen: the company home page with the user, the company, its app
 * tiles and today's recommended services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CorpHomeTest {

	/**
	 * A new user is created for each test; its main field is the activity that every test clicks
	 * on and reads from.
	 */
	private MarketUser alice;

	@Before
	public void logIn() throws Exception {
		alice = new MarketUser("alice", "alice123");
		alice.main.findViewById(R.id.tab_market).performClick();
		// The condition needs both texts, the first recommendation and the approve tile, so no
		// test runs against a half-loaded page; 5000 is the bound passed to runUntil.
		MarketUser.runUntil(5000, () -> shows(screen(alice.main), "税务代理") && shows(screen(alice.main), "审批"));
	}

	@After
	public void logOut() throws Exception {
		alice.logOut();
	}

	@Test
	public void theHomePageShowsTheUserTheCompanyItsAppsAndTodaysRecommendations() throws Exception {
		View home = screen(alice.main);
		assertTrue(shows(home, "Alice Wang"));
		assertTrue(shows(home, "Solvinia Demo Co., Ltd."));
		// The chosen company is read from AppState rather than from the screen, and it must be id
		// 1.
		assertEquals(1L, (long) AppState.currentCorp.getCorpId());
		// the ad slot 5 of the stand-in, three of them
		assertTrue(shows(home, "税务代理"));
		assertTrue(shows(home, "法律顾问"));
		assertTrue(shows(home, "商标代理"));
		// The page must not list this fourth service, which the market home tests do show.
		assertTrue(!shows(home, "社保代理"));
		assertTrue(shows(home, "¥500/月"));
		assertTrue(shows(home, "审批"));
		assertTrue(shows(home, "日程"));
	}

	@Test
	public void theCompanyNameTellsThereIsNoOtherCompany() throws Exception {
		alice.main.findViewById(R.id.rl_company_name).performClick();
		// With only one company, tapping its name shows a toast instead of a picker. The expected
		// text is taken from the string resource, so it matches in any locale.
		assertEquals(alice.main.getString(R.string.company_no_other), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAppTileOpensItsApp() throws Exception {
		View tiles = alice.main.findViewById(R.id.app_infor_relativelayout);
		MarketUser.tapItem(tiles, "审批");
		// getNextStartedActivity consumes the oldest recorded start, so each check uses up one
		// intent. The company id travels as the string "1", not as a long.
		Intent approve = shadowOf(alice.main).getNextStartedActivity();
		assertEquals(ActSolviniaApproveMain.class.getName(), approve.getComponent().getClassName());
		assertEquals("1", approve.getStringExtra("cid"));
		// A tile for a function that is not open yet starts nothing and only shows a toast.
		MarketUser.tapItem(tiles, "会议室");
		assertEquals("该功能尚未开通", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecommendationOpensItsProductAndTodaysListOpensAllProducts() throws Exception {
		MarketUser.tapItem(alice.main.findViewById(R.id.listview_recommend), "税务代理");
		Intent detail = shadowOf(alice.main).getNextStartedActivity();
		assertEquals(ActSolviniaProductDetail.class.getName(), detail.getComponent().getClassName());
		// The goods and shop ids arrive as the strings "42" and "7".
		assertEquals("42", detail.getStringExtra("_product_goods_id"));
		assertEquals("7", detail.getStringExtra("_product_shop_id"));
		alice.main.findViewById(R.id.ll_today_recommend).performClick();
		// The first intent was already consumed above, so this one is the start caused by the
		// today list.
		assertEquals(ActSolviniaMarketProduct.class.getName(), shadowOf(alice.main).getNextStartedActivity().getComponent().getClassName());
	}
}
