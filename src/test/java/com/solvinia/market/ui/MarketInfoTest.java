/*
 * Tests the market news screen reached from the market home page, with its category tabs held in a
 * ViewPager. @Before first shows the main screen's market tab, then builds a market home and opens
 * the news activity from its info button, waiting at each step for a known text. showTab switches
 * pages and waits for a text. tab looks up a page's fragment by the tag FragmentPagerAdapter gives
 * it, so assertions can target one page while its neighbours stay attached. The tests open item
 * pages and walk an event sign-up through refusals, a success and a refused repeat.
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

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The market's news and notices (资讯): the tabs, an item's page and signing up for an event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MarketInfoTest {

	private MarketUser alice;
	private ActSolviniaMarketInfo info;

	@Before
	public void openTheNews() throws Exception {
		alice = new MarketUser("alice", "alice123");
		// on the market tab, as a user is
		alice.main.findViewById(R.id.tab_market).performClick();
		// The main tab is loaded first; the market home is then a separately built activity, not
		// one that main started.
		runUntil(5000, () -> shows(screen(alice.main), "税务代理"));
		ActServiceMarket home = Robolectric.buildActivity(ActServiceMarket.class).setup().get();
		runUntil(5000, () -> shows(screen(home), "社保代理"));
		home.findViewById(R.id.service_information_textview).performClick();
		info = open(home, ActSolviniaMarketInfo.class);
		runUntil(5000, () -> shows(screen(info), "园区停电通知"));
	}

	@After
	public void logOut() throws Exception {
		alice.logOut();
	}

	private void showTab(int index, String expected) throws Exception {
		((ViewPager) info.findViewById(R.id.viewpager)).setCurrentItem(index, false);
		runUntil(5000, () -> shows(tab(index), expected));
	}

	/** The list of the tab at the index (the pager keeps its neighbours too). */
	private View tab(int index) {
		// The first fragment of the activity is taken as the pager's host. The tabs live in its
		// child fragment manager, so the activity's own manager would not find them.
		Fragment tabs = info.getSupportFragmentManager().getFragments().get(0);
		Fragment tab = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
		// Returns null when no fragment has that tag yet, and also when the fragment has no view.
		return tab == null ? null : tab.getView();
	}

	@Test
	public void eachTabListsItsCategory() throws Exception {
		// Tab 0 shows rows that also appear under tabs 2 and 3.
		assertTrue(shows(screen(info), "园区新增三家服务商"));
		assertTrue(shows(screen(info), "创业沙龙"));

		showTab(1, "端午放假安排");
		// Each page must hold its expected row and lack a row from another tab, so a page that
		// listed every item would fail.
		assertTrue(shows(tab(1), "园区停电通知"));
		assertFalse(shows(tab(1), "园区新增三家服务商"));

		showTab(2, "园区企业获评高新技术企业");
		assertTrue(shows(tab(2), "园区新增三家服务商"));
		assertFalse(shows(tab(2), "端午放假安排"));

		showTab(3, "春季招聘会");
		assertTrue(shows(tab(3), "创业沙龙") && shows(tab(3), "园区开放日"));
		assertFalse(shows(tab(3), "园区企业获评高新技术企业"));

		// Tab 4 has no items, so the wait is on its empty-list text instead.
		showTab(4, "本栏目暂无资讯");
		assertFalse(shows(tab(4), "春季招聘会"));
	}

	@Test
	public void aNoticeOpensItsPage() throws Exception {
		MarketUser.tapItem(tab(0), "端午放假安排");
		ActSolviniaMarketInfoDetail detail = open(info, ActSolviniaMarketInfoDetail.class);
		// A notice opens the detail screen with the 公告详情 title; the loaded page's HTML is then
		// fetched to check its body.
		assertEquals("公告详情", ((TextView) detail.findViewById(R.id.id_title)).getText().toString());
		WebView page = (WebView) detail.findViewById(R.id.wv_market_info_detail);
		String html = ProductBookingTest.fetch(shadowOf(page).getLastLoadedUrl());
		assertTrue(html.contains("端午放假安排") && html.contains("6月20日至22日放假"));
	}

	@Test
	public void anOpenEventTakesSignUpsAndOthersDoNot() throws Exception {
		showTab(3, "春季招聘会");
		MarketUser.tapItem(tab(3), "创业沙龙");
		ActSolviniaMarketInfoDetail notYet = open(info, ActSolviniaMarketInfoDetail.class);
		// The three events each hit a different branch: 创业沙龙 toasts 活动未开始!, 春季招聘会 toasts 活动已结束!,
		// and only 园区开放日 opens the sign-up form.
		assertEquals("活动详情", ((TextView) notYet.findViewById(R.id.id_title)).getText().toString());
		notYet.findViewById(R.id.tv_subscribe).performClick();
		assertEquals("活动未开始!", ShadowToast.getTextOfLatestToast());

		MarketUser.tapItem(tab(3), "春季招聘会");
		ActSolviniaMarketInfoDetail over = open(info, ActSolviniaMarketInfoDetail.class);
		over.findViewById(R.id.tv_subscribe).performClick();
		assertEquals("活动已结束!", ShadowToast.getTextOfLatestToast());

		MarketUser.tapItem(tab(3), "园区开放日");
		ActSolviniaMarketInfoDetail open = open(info, ActSolviniaMarketInfoDetail.class);
		open.findViewById(R.id.tv_subscribe).performClick();
		ActSolviniaMarketActivityRegister form = open(open, ActSolviniaMarketActivityRegister.class);
		// The form is prefilled from the signed-in user and company, and the phone field shows the
		// account name.
		assertEquals("Alice Wang", ((TextView) form.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("alice", ((TextView) form.findViewById(R.id.tv_user_phone)).getText().toString());
		assertEquals("Solvinia Demo Co., Ltd.", ((TextView) form.findViewById(R.id.tv_user_corp)).getText().toString());
		form.findViewById(R.id.btn_submit).performClick();
		// The test waits for the form to finish after submit; a success both closes the form and
		// shows the 报名成功 toast.
		runUntil(5000, form::isFinishing);
		assertTrue(form.isFinishing());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		// a second sign-up for the same event is refused by the server, and the form stays
		open.findViewById(R.id.tv_subscribe).performClick();
		ActSolviniaMarketActivityRegister again = open(open, ActSolviniaMarketActivityRegister.class);
		again.findViewById(R.id.btn_submit).performClick();
		// The repeat is detected by its toast, since a refused form never finishes and so gives
		// nothing else to wait on.
		runUntil(5000, () -> "您已报名过该活动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已报名过该活动", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
