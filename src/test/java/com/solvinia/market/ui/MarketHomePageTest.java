/*
 * Tests the market home activity built directly rather than through the main screen, on a screen
 * 4000dp high. @Before signs in and waits for a hot-service text. One test builds a second
 * instance and checks its texts before any wait. Another clicks the list's last laid-out child to
 * load more services. A third taps the banner and fetches the HTML of the ad page it opens.
 */
package com.solvinia.market.ui;

import static com.solvinia.market.ui.MarketUser.open;
import static com.solvinia.market.ui.MarketUser.runUntil;
import static com.solvinia.market.ui.MarketUser.screen;
import static com.solvinia.market.ui.MarketUser.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActServiceMarket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The market's home page: kept for the next visit, more services on demand, and its banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MarketHomePageTest {

	private MarketUser alice;
	private ActServiceMarket home;

	@Before
	public void openTheMarket() throws Exception {
		alice = new MarketUser("alice", "alice123");
		home = Robolectric.buildActivity(ActServiceMarket.class).setup().get();
		runUntil(5000, () -> shows(screen(home), "社保代理"));
	}

	@After
	public void logOut() throws Exception {
		alice.logOut();
	}

	@Test
	public void theNextVisitShowsTheKeptHomePageAtOnce() throws Exception {
		// No runUntil follows this setup, so the texts must already be there without any waiting
		// driven by the test.
		ActServiceMarket again = Robolectric.buildActivity(ActServiceMarket.class).setup().get();
		// no network turn yet: the kept home page
		assertTrue(shows(screen(again), "社保代理"));
		assertTrue(shows(screen(again), "法律顾问"));
	}

	@Test
	public void theListFooterLoadsMoreServices() throws Exception {
		// 专利代理 must be missing first, so its later appearance shows that the footer tap loaded it.
		assertFalse(shows(screen(home), "专利代理"));
		ListView list = (ListView) home.findViewById(R.id.hot_service_listview);
		// The last laid-out child is the footer only when all rows fit on the screen, which the
		// tall qualifier provides.
		list.getChildAt(list.getChildCount() - 1).performClick();
		runUntil(5000, () -> shows(screen(home), "专利代理"));
		assertTrue(shows(screen(home), "商标代理"));
		assertTrue(shows(screen(home), "社保代理"));
	}

	@Test
	public void aBannerOpensItsPage() throws Exception {
		AdapterView<?> banner = (AdapterView<?>) home.findViewById(R.id.vPager_ads);
		// The banner is filled later; a click before it has a child would have no view to pass.
		runUntil(5000, () -> banner.getChildCount() > 0);
		// The position is taken from the banner's selected item, so whichever page is current is
		// the one opened, and either of the two titles is accepted.
		banner.performItemClick(banner.getChildAt(0), banner.getSelectedItemPosition(), 0);
		ActSolviniaMarketAdvertizement ad = open(home, ActSolviniaMarketAdvertizement.class);
		String title = ((TextView) ad.findViewById(R.id.id_title)).getText().toString();
		assertTrue(title, title.equals("代理记账五折") || title.equals("免费法律咨询"));
		WebView page = (WebView) ad.findViewById(R.id.wv_market_product_detail);
		String html = ProductBookingTest.fetch(shadowOf(page).getLastLoadedUrl());
		// the banner links to its product's page
		assertTrue(html.contains(title.equals("代理记账五折") ? "代理记账" : "法律顾问"));
		// The ad page's WebView must keep JavaScript enabled.
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}
}
