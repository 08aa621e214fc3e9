/*
 * Drives a logged-in user from the market tab's recommendation list into the product page of 税务代理
 * and checks where that page leads: into its shop and the shop's description, through the booking
 * form, and to the share screen. Every test starts from the page opened in
 * openTheFirstRecommendation, with a fresh MarketUser whose stub server is stopped again in
 * logOut. Instead of running the page's script, tests fetch the loaded URL's HTML over HTTP and
 * call the MarketJSCallBack object registered on the WebView, as the script would. Each step to a
 * new screen reads the intent the current activity started and builds that activity with
 * Robolectric.
 */
package com.solvinia.market.ui;

import static com.solvinia.market.ui.MarketUser.open;
import static com.solvinia.market.ui.MarketUser.run;
import static com.solvinia.market.ui.MarketUser.runUntil;
import static com.solvinia.market.ui.MarketUser.screen;
import static com.solvinia.market.ui.MarketUser.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.app.AppConfig;
import com.solvinia.market.share.SolviniaShareActivity;
import com.solvinia.market.util.MarketJSCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * A recommended product of the market tab: its page, the way into its shop, booking it and
 * sharing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProductBookingTest {

	/**
	 * A new user and stub server for each test; created in openTheFirstRecommendation and released
	 * in logOut.
	 */
	private MarketUser alice;
	private ActSolviniaProductDetail detail;
	/**
	 * The product detail's WebView; its shadow gives the last loaded URL and the JavaScript
	 * interfaces the detail registered.
	 */
	private WebView page;

	@Before
	public void openTheFirstRecommendation() throws Exception {
		alice = new MarketUser("alice", "alice123");
		alice.main.findViewById(R.id.tab_market).performClick();
		// runUntil does not fail when time runs out; if the recommendation never shows, tapItem
		// below fails with "no item 税务代理".
		runUntil(5000, () -> shows(screen(alice.main), "税务代理"));
		MarketUser.tapItem(alice.main.findViewById(R.id.listview_recommend), "税务代理");
		// open asserts that the main activity's next started intent targets
		// ActSolviniaProductDetail, then creates, starts and resumes that screen.
		detail = open(alice.main, ActSolviniaProductDetail.class);
		page = (WebView) detail.findViewById(R.id.wv_market_product_detail);
	}

	@After
	public void logOut() throws Exception {
		alice.logOut();
	}

	/** The market's server address, as the app's settings give it. */
	private static String market() {
		return AppConfig.getSecondaryProtocol() + "://" + AppConfig.getSecondaryHost() + ":" + AppConfig.getSecondaryPort() + "/market/index.php/";
	}

	/** What the stand-in serves at the page's URL. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** The app's bridge, called as the page's script calls it. */
	private MarketJSCallBack bridge() {
		// The cast fails if something other than a MarketJSCallBack was registered under that
		// name.
		return (MarketJSCallBack) shadowOf(page).getJavascriptInterface("MarketJSCallBack");
	}

	@Test
	public void theProductPageLeadsIntoItsShop() throws Exception {
		String url = shadowOf(page).getLastLoadedUrl();
		// The page must be the market's mobile_detail page for product 42, and its HTML must carry
		// the product, its shop and the intoShop call that the bridge call below stands in for.
		assertEquals(market() + "mobile_detail/sp/?id=42", url);
		String html = fetch(url);
		assertTrue(html.contains("税务代理") && html.contains("园区财务中心") && html.contains("MarketJSCallBack.intoShop()"));

		bridge().intoShop();
		ActSolviniaMarketShopDetail shop = open(detail, ActSolviniaMarketShopDetail.class);
		// The shop's product list fills after the network answers, so the test waits for one of
		// its products before checking the shop name, both products and that 年度审计 is not listed.
		runUntil(5000, () -> shows(screen(shop), "代理记账"));
		assertTrue(shows(screen(shop), "园区财务中心"));
		assertTrue(shows(screen(shop), "税务代理"));
		assertTrue(shows(screen(shop), "代理记账"));
		assertTrue(!shows(screen(shop), "年度审计"));

		// the logo shows the shop's description
		shop.findViewById(R.id.iv_shop_logo).performClick();
		// The logo tap must start ActSolviniaShopDesc, whose screen shows the shop's description.
		ActSolviniaShopDesc desc = open(shop, ActSolviniaShopDesc.class);
		assertTrue(shows(screen(desc), "为园区企业提供记账、报税和审计服务"));
	}

	@Test
	public void bookingTheProductSendsTheFormAndClosesTheForm() throws Exception {
		detail.findViewById(R.id.tv_subscribe).performClick();
		ActSolviniaMarketSubscribe form = open(detail, ActSolviniaMarketSubscribe.class);
		// The form comes filled from the logged-in user: name, the account as phone, and the
		// company.
		assertEquals("Alice Wang", ((TextView) form.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("alice", ((TextView) form.findViewById(R.id.tv_user_phone)).getText().toString());
		EditText company = (EditText) form.findViewById(R.id.tv_user_corp);
		assertEquals("Solvinia Demo Co., Ltd.", company.getText().toString());
		// Typing 29 characters must raise the toast and leave only the first 25 in the field.
		company.setText("12345678901234567890123456789");
		assertEquals("输入字符不得超过25", ShadowToast.getTextOfLatestToast());
		assertEquals("1234567890123456789012345", company.getText().toString());
		((EditText) form.findViewById(R.id.et_attach_content)).setText("每月记账，下周联系");
		form.findViewById(R.id.btn_submit).performClick();
		// runUntil stops early once the form is finishing, but it never fails on its own, hence
		// the assertion after it.
		runUntil(5000, form::isFinishing);
		assertTrue(form.isFinishing());
		assertEquals("预约成功，服务商会尽快与您联系", ShadowToast.getTextOfLatestToast());

		// the stand-in keeps the booking: it is among the user's services
		String mine = fetch(market() + "mobile_my_api/index?uid=10001&page=1&pageListNum=10");
		// Page 1 of the user's services, 10 per page, for uid 10001 must hold the note and product
		// 42.
		assertTrue(mine.contains("每月记账，下周联系") && mine.contains("\"goods_id\":\"42\""));
	}

	@Test
	public void leavingTheBookingFormAtOnceLeavesNoCrashBehind() throws Exception {
		detail.findViewById(R.id.tv_subscribe).performClick();
		Intent booking = shadowOf(detail).getNextStartedActivity();
		List<String> crashes = Collections.synchronizedList(new ArrayList<String>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads reach the default handler and are recorded here; the
		// previous handler is put back in finally so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(thread.getName() + ": " + e));
		try {
			// back out of the form before its keyboard is due, a second after it opened
			Robolectric.buildActivity(ActSolviniaMarketSubscribe.class, booking).setup().pause().stop().destroy();
			// Gives the form's delayed work two seconds to run after the form was destroyed.
			run(2000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void leavingTheBookingFormBeforeTheServerAnswersKeepsTheBooking() throws Exception {
		detail.findViewById(R.id.tv_subscribe).performClick();
		ActivityController<ActSolviniaMarketSubscribe> form = Robolectric.buildActivity(ActSolviniaMarketSubscribe.class, shadowOf(detail).getNextStartedActivity()).setup();
		((EditText) form.get().findViewById(R.id.et_attach_content)).setText("每月记账，下周联系");
		form.get().findViewById(R.id.btn_submit).performClick();
		form.pause().stop().destroy();
		// The form is destroyed right after submitting, so the success toast can only come from
		// the request that was already under way.
		runUntil(5000, () -> "预约成功，服务商会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("预约成功，服务商会尽快与您联系", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theProductPageSharesTheProduct() throws Exception {
		bridge().shareProduct();
		ActivityController<SolviniaShareActivity> share = shareScreen();
		share.get().findViewById(R.id.linearLayout_weixin).performClick();
		// The first share option must finish the share screen.
		assertTrue(share.get().isFinishing());

		// A second share screen is built from the same intent, since shareScreen only peeks at it.
		share = shareScreen();
		share.get().findViewById(R.id.linearLayout_qq_wb).performClick();
		// This option only toasts; the SMS option then starts a SENDTO intent whose sms_body is
		// the title, a newline, text, and ends with the product page's link.
		assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
		share.get().findViewById(R.id.linearLayout_sms).performClick();
		Intent sms = shadowOf(share.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// title, text, then the product page's link
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("税务代理\n")
				&& sms.getStringExtra("sms_body").endsWith(market() + "mobile_detail/sp/?id=42"));
		assertTrue(share.get().isFinishing());
	}

	/** The share screen that the product page opened. */
	private ActivityController<SolviniaShareActivity> shareScreen() {
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so one
		// shareProduct call can feed both shareScreen calls in the test.
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		assertEquals(SolviniaShareActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SolviniaShareActivity.class, intent).setup();
	}
}
