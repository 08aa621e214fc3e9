/*
 * Tests the market home reached from the main screen's service tab, then its product list and the
 * user's booked services. @Before clicks the tab, takes the ActServiceMarket the main activity
 * started through open, and waits for its list. Each test moves on by clicking, opening the next
 * started activity with open, and waiting for a text the new screen loads. The last test fetches
 * the detail page's HTML over a URL connection and then calls the page's JavaScript bridge
 * directly, as a script on that page would.
 */
package com.solvinia.market.ui;

import static com.solvinia.market.ui.MarketUser.open;
import static com.solvinia.market.ui.MarketUser.runUntil;
import static com.solvinia.market.ui.MarketUser.screen;
import static com.solvinia.market.ui.MarketUser.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActServiceMarket;
import com.solvinia.market.util.MarketJSCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The market's home page, opened from the main screen, its product list and the user's booked
 * services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MarketHomeTest {

	private MarketUser alice;
	private ActServiceMarket home;

	@Before
	public void openTheMarket() throws Exception {
		alice = new MarketUser("alice", "alice123");
		alice.main.findViewById(R.id.tab_service).performClick();
		home = open(alice.main, ActServiceMarket.class);
		runUntil(5000, () -> shows(screen(home), "社保代理"));
	}

	@After
	public void logOut() throws Exception {
		alice.logOut();
	}

	@Test
	public void theHomePageShowsTheHotServices() throws Exception {
		// The service name is used as the assertion message, so a failure names the service that
		// is missing.
		for (String service : new String[] {"代理记账", "工商代理注册", "法律顾问", "社保代理"}) {
			assertTrue(service, shows(screen(home), service));
		}
	}

	@Test
	public void theProductListShowsItsFirstPageThenACategorysRows() throws Exception {
		home.findViewById(R.id.service_product_textview).performClick();
		ActSolviniaMarketProduct products = open(home, ActSolviniaMarketProduct.class);
		runUntil(5000, () -> shows(screen(products), "专利代理"));
		// newest first, ten to a page
		assertTrue(shows(screen(products), "专利代理"));
		assertTrue(shows(screen(products), "税务代理"));
		// 代理记账 shows on the home page but not on this first page.
		assertTrue(!shows(screen(products), "代理记账"));

		products.findViewById(R.id.id_option).performClick();
		// Gives the category popup time to appear before the latest popup window is read from the
		// application's shadow.
		MarketUser.run(300);
		MarketUser.tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "法律咨询");
		// The wait needs both the old row gone and a category row present, so the assertions never
		// read a mix of the old list and the new one.
		runUntil(5000, () -> !shows(screen(products), "专利代理") && shows(screen(products), "合同审查"));
		assertTrue(shows(screen(products), "法律顾问"));
		assertTrue(shows(screen(products), "合同审查"));
		assertTrue(!shows(screen(products), "专利代理"));
	}

	@Test
	public void myServicesListTheBookingsAndABookingTakenOffSaleClosesItsPage() throws Exception {
		home.findViewById(R.id.btn_person_center).performClick();
		ActSolviniaMarketMyCenter mine = open(home, ActSolviniaMarketMyCenter.class);
		runUntil(5000, () -> shows(screen(mine), "劳务派遣"));
		assertTrue(shows(screen(mine), "派遣两名前台"));
		assertTrue(!shows(screen(mine), "合同审查"));

		MarketUser.tapItem(mine.findViewById(R.id.lv_my_service), "劳务派遣");
		ActSolviniaProductDetail detail = open(mine, ActSolviniaProductDetail.class);
		WebView page = (WebView) detail.findViewById(R.id.wv_market_product_detail);
		String html;
		// Reads the whole response: the \A delimiter matches only at the start of input, so next()
		// returns everything. try-with-resources closes both the scanner and the stream.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			html = scanner.useDelimiter("\\A").next();
		}
		assertTrue(html.contains("MarketJSCallBack.finish()"));
		// the page's script calls the app's bridge
		((MarketJSCallBack) shadowOf(page).getJavascriptInterface("MarketJSCallBack")).finish();
		// Calling the bridge must show the toast and close the detail; isFinishing turns true once
		// finish() has been called on the activity.
		assertEquals("产品已下架!", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}
}
