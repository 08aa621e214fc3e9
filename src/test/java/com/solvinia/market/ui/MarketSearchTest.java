/*
 * Tests the market search screen opened from the home page's search field, with the home built
 * directly as in the other home tests. openSearch taps the field and returns the search activity
 * that started; search types a keyword and taps the search button. The tests cover a blank
 * keyword, a hit list whose services are capped at five with a more row, a miss that shows the
 * no-result view, and the history. The history is shared between search screens: a new screen
 * lists earlier keywords that found something until the clear button empties it.
 */
package com.solvinia.market.ui;

import static com.solvinia.market.ui.MarketUser.open;
import static com.solvinia.market.ui.MarketUser.runUntil;
import static com.solvinia.market.ui.MarketUser.screen;
import static com.solvinia.market.ui.MarketUser.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
 * Searching the market's shops and services from the home page's search box, with the search
 * history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MarketSearchTest {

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

	private ActSolviniaMarketSearch openSearch() {
		// Each call starts another search activity from the same home, so a history check passes
		// only if the history outlives a single screen.
		home.findViewById(R.id.listview_header_editText_searching).performClick();
		return open(home, ActSolviniaMarketSearch.class);
	}

	private static View history(ActSolviniaMarketSearch search) {
		return search.findViewById(R.id.search_history_layout);
	}

	private static void search(ActSolviniaMarketSearch search, String keyword) {
		((EditText) search.findViewById(R.id.id_et_search)).setText(keyword);
		search.findViewById(R.id.id_search).performClick();
	}

	@Test
	public void aKeywordFindsServicesAndShops() throws Exception {
		ActSolviniaMarketSearch search = openSearch();
		// A keyword of only spaces brings up no 服务 heading, even after run(300).
		search(search, "   ");
		MarketUser.run(300);
		assertFalse(shows(screen(search), "服务"));

		search(search, "代理");
		// Waiting for the 店铺 heading means the shop section has rendered; the service section is
		// checked afterwards.
		runUntil(5000, () -> shows(screen(search), "店铺"));
		assertTrue(shows(screen(search), "服务"));
		assertTrue(shows(screen(search), "诚信代理记账"));
		// Only shops containing the keyword show: 诚信代理记账 contains 代理 and 园区财务中心 does not.
		assertFalse(shows(screen(search), "园区财务中心"));
		int shown = 0;
		for (String service : new String[] {"代理记账", "税务代理", "工商代理注册", "社保代理", "商标代理", "专利代理"}) {
			shown += shows(screen(search), service) ? 1 : 0;
		}
		// All six names contain 代理, yet the counter, which adds 1 for each name shown, must end at
		// exactly 5.
		assertEquals(5, shown);

		// six services match: a "more" row follows the five shown
		assertTrue(shows(screen(search), "查看更多"));
	}

	@Test
	public void aKeywordWithoutHitsShowsNoResultAndIsNotRemembered() throws Exception {
		ActSolviniaMarketSearch search = openSearch();
		// Before any search, neither the no-result text nor the delete icon is shown.
		assertFalse(search.findViewById(R.id.tv_no_res).isShown());
		assertFalse(search.findViewById(R.id.key_del_imageView).isShown());
		search(search, "代理");
		runUntil(5000, () -> shows(screen(search), "店铺"));
		search(search, "火箭发射");
		// The wait checks the view's own visibility flag, not isShown, which would also depend on
		// its parents.
		runUntil(5000, () -> search.findViewById(R.id.tv_no_res).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_res).getVisibility());

		// a new search screen lists the keyword that found something, and only that one
		ActSolviniaMarketSearch again = openSearch();
		assertTrue(shows(history(again), "代理"));
		assertFalse(shows(history(again), "火箭发射"));
		// Tapping a history row copies its keyword into the search field.
		MarketUser.tapItem(screen(again), "代理");
		assertEquals("代理", ((EditText) again.findViewById(R.id.id_et_search)).getText().toString());

		// Clearing empties both this screen's list and the stored history, as the third screen
		// then shows.
		again.findViewById(R.id.tv_clear_history).performClick();
		assertFalse(shows(history(again), "代理"));
		ActSolviniaMarketSearch third = openSearch();
		assertFalse(shows(history(third), "代理"));
	}

	@Test
	public void aTapOnTheHistoryFooterBesideItsClearButtonKeepsTheHistory() throws Exception {
		ActSolviniaMarketSearch search = openSearch();
		search(search, "代理");
		runUntil(5000, () -> shows(screen(search), "店铺"));
		ActSolviniaMarketSearch again = openSearch();
		ListView list = (ListView) history(again).findViewById(R.id.listview);
		// The footer is the list's last position, after the keyword rows.
		int footer = list.getCount() - 1;
		// The footer's view is built fresh from the adapter because it may not be laid out; the id
		// argument is given the same value as the position.
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		// A tap on the footer itself puts nothing in the field and leaves 代理 listed, unlike the
		// clear button in the test above.
		assertEquals("", ((EditText) again.findViewById(R.id.id_et_search)).getText().toString());
		assertTrue(shows(history(again), "代理"));
	}
}
