/*
 * Runs the institution entries of the workbench end to end. A StubServer is started before each
 * test and closed through Online.close after it. Most tests log frank in through openEntry, which
 * taps an entry with real touch events and returns the screen it starts. Each screen's lists are
 * polled with Online.runUntil and read with Online.rowOf, while Online.rows and Online.texts are
 * passed as failure messages. Pages shown in a WebView are checked by fetching the URL they last
 * loaded. The last test switches a user of both kinds from his company to the institution.
 */
package com.solvinia.oa.institution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.institution.activity.ActSolviniaSearchInstiMember;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Online;
import com.solvinia.oa.institution.activity.ActInstiGroupDetail;
import com.solvinia.chat.ui.activity.ActSolviniaPrivilegeService;
import com.solvinia.chat.ui.activity.ActSolviniaServiceDetail;
import com.solvinia.oa.institution.activity.ActSolviniaEventDetail;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionEvent;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionEventSearch;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionGroup;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionNews;
import com.solvinia.oa.institution.activity.ActSolviniaNewsDetail;
import com.solvinia.oa.institution.activity.ActSolviniaServiceSearch;
import com.solvinia.oa.institution.fragment.EventContainerFragment;
import com.solvinia.oa.institution.fragment.EventListFragment;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * frank works at the institution Riverside Business Association (corp 3, type 2): its workbench
 * shows the institution's entries, which open its groups, privilege services, news, events and
 * members, served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstitutionAppsTest {

	private StubServer server;
	/**
	 * Set by openEntry or by a direct Online.logIn; the news test reads it afterwards to check the
	 * workbench left behind.
	 */
	private ActSolviniaMain main;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	/** Logs frank in, taps the institution entry of his workbench (press, release, animation) and returns the screen it opens. */
	private <T extends Activity> T openEntry(int item, Class<T> type) throws Exception {
		main = Online.logIn("frank", "frank123");
		main.findViewById(R.id.tab_workbench).performClick();
		// The entry is polled until it exists and is shown; Online.texts(main) is passed as the
		// failure message.
		assertTrue(Online.texts(main), Online.runUntil(5000, () -> main.findViewById(item) != null && main.findViewById(item).isShown()));
		View entry = main.findViewById(item);
		long now = SystemClock.uptimeMillis();
		// A real down and up pair, 400 ms apart with the main looper idled after each, gives
		// pressed-state and delayed click handlers time to run; both events share now as their
		// down time.
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// Online.next(main, type) gives the started screen of the expected type.
		return Online.next(main, type);
	}

	@Test
	public void groupsOpenTheChatOfAMemberAndLetOthersApplyToJoin() throws Exception {
		ActSolviniaInstitutionGroup groups = openEntry(R.id.ll_ins_group, ActSolviniaInstitutionGroup.class);
		ListView list = (ListView) groups.findViewById(R.id.group_listViews);
		// Rows load from the server, so runUntil polls for up to 5000; Online.rows(list) is the
		// failure message.
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Riverside board") >= 0));
		assertTrue(Online.rows(list), Online.rowOf(list, "Riverside volunteers") >= 0);
		// The text "No res" must not show, and "Group host name" must not be a row.
		assertTrue(Online.texts(groups), !Online.shows(groups, "No res"));
		assertEquals(Online.rows(list), -1, Online.rowOf(list, "Group host name"));

		Online.tapRow(list, "Riverside volunteers");
		// Riverside volunteers opens a chat rather than a group detail, and its conversation
		// targets 601.
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ActSolviniaChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(601L, ((Conversation) chat.getSerializableExtra("conversation")).getTargetId());

		Online.tapRow(list, "Riverside book club");
		ActInstiGroupDetail detail = Online.next(groups, ActInstiGroupDetail.class);
		assertTrue(Online.texts(detail), Online.runUntil(5000, () -> Online.shows(detail, "Grace Liu")));
		// The first join sends an application.
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
		// A second join from the same detail is answered that the application is already waiting
		// for review.
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "已申请，等待管理员审核".equals(ShadowToast.getTextOfLatestToast())));

		Online.tapRow(list, "Riverside board");
		ActInstiGroupDetail board = Online.next(groups, ActInstiGroupDetail.class);
		// Joining the board is refused with 申请失败.
		board.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "申请失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void privilegeServicesListPageByPageAndSearchAndOpenTheirPage() throws Exception {
		ActSolviniaPrivilegeService services = openEntry(R.id.ll_ins_special_service, ActSolviniaPrivilegeService.class);
		ListView list = (ListView) services.findViewById(R.id.lv_service_show);
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Tax filing workshop") >= 0));
		// Contract review is not on the first page.
		assertEquals(-1, Online.rowOf(list, "Contract review"));
		assertTrue(Online.texts(services), !Online.shows(services, "Type"));
		// the footer loads the next page, after the last id shown
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Contract review") >= 0));
		// split with limit -1 keeps trailing pieces, so the piece count less one is how often the
		// title occurs: exactly once, the next page adding no copy of the first.
		assertEquals(1, Online.rows(list).split("Tax filing workshop", -1).length - 1);

		// rl_service_item is the clickable part of the row that opens the service detail.
		Online.rowView(list, "Meeting room").findViewById(R.id.rl_service_item).performClick();
		ActSolviniaServiceDetail detail = Online.next(services, ActSolviniaServiceDetail.class);
		// The WebView's last loaded URL is fetched directly and its HTML checked for the
		// description and the price.
		String page = fetch(shadowOf((WebView) detail.findViewById(R.id.wv_service_detail)).getLastLoadedUrl());
		assertTrue(page, page.contains("Twelve seats, projector included.") && page.contains("¥100/时"));

		services.findViewById(R.id.btn_service_search).performClick();
		ActSolviniaServiceSearch search = Online.next(services, ActSolviniaServiceSearch.class);
		ListView found = search(search, "course");
		assertTrue(Online.rows(found), Online.runUntil(5000, () -> Online.rowOf(found, "Bookkeeping course") >= 0));
		// Exactly two services match "course".
		assertEquals(2, found.getAdapter().getCount());
		// The same result list is reused: a search with no match empties it and shows 无搜索结果.
		search(search, "no such service");
		assertTrue(Online.runUntil(5000, () -> Online.shows(search, "无搜索结果")));
		assertEquals(0, found.getAdapter().getCount());
	}

	@Test
	public void theServiceSearchStillSearchesAfterTheScreenIsRecreated() throws Exception {
		ActSolviniaPrivilegeService services = openEntry(R.id.ll_ins_special_service, ActSolviniaPrivilegeService.class);
		services.findViewById(R.id.btn_service_search).performClick();
		ActivityController<ActSolviniaServiceSearch> controller = Robolectric.buildActivity(ActSolviniaServiceSearch.class, shadowOf(services).getNextStartedActivity()).setup();
		// as after a rotation
		controller.recreate();
		// search runs on controller.get(), the instance created after recreate, so its search
		// action must work again after recreation.
		ListView found = search(controller.get(), "course");
		assertTrue(Online.rows(found), Online.runUntil(5000, () -> Online.rowOf(found, "Bookkeeping course") >= 0));
		assertEquals(2, found.getAdapter().getCount());
	}

	@Test
	public void newsListsTheInstitutionsInformationAndOpensItsPage() throws Exception {
		ActSolviniaInstitutionNews news = openEntry(R.id.ll_ins_message, ActSolviniaInstitutionNews.class);
		// the company workbench's app grid goes with the company block that the institution hides
		assertTrue(!main.findViewById(R.id.gv_oa_drag).isShown());
		ListView list = (ListView) news.findViewById(R.id.listview);
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "New members in May") >= 0));
		// Row order: the May news comes before the annual report.
		assertTrue(Online.rowOf(list, "New members in May") < Online.rowOf(list, "Association annual report published"));
		Online.rowView(list, "New members in May").performClick();
		ActSolviniaNewsDetail detail = Online.next(news, ActSolviniaNewsDetail.class);
		String page = fetch(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(page, page.contains("Welcome to the seven companies that joined this month."));
	}

	@Test
	public void eventsAreRecentPastOrMineAndSearchedAndOpenTheirPage() throws Exception {
		ActSolviniaInstitutionEvent events = openEntry(R.id.ll_ins_action, ActSolviniaInstitutionEvent.class);
		// Each tab's list is reached through eventList, which first pages the pager to that tab.
		ListView recent = eventList(events, "近期");
		assertTrue(Online.rows(recent), Online.runUntil(5000, () -> Online.rowOf(recent, "Members' open day") >= 0));
		assertTrue(Online.rows(recent), Online.rowOf(recent, "Autumn export forum") >= 0);
		// Recent and past are disjoint: the spring fair is only past and the open day only recent,
		// while mine holds the autumn forum but not the open day.
		assertEquals(Online.rows(recent), -1, Online.rowOf(recent, "Spring trade fair"));
		ListView past = eventList(events, "往期");
		assertTrue(Online.rows(past), Online.runUntil(5000, () -> Online.rowOf(past, "Spring trade fair") >= 0));
		assertEquals(Online.rows(past), -1, Online.rowOf(past, "Members' open day"));
		ListView mine = eventList(events, "我的");
		assertTrue(Online.rows(mine), Online.runUntil(5000, () -> Online.rowOf(mine, "Autumn export forum") >= 0));
		assertEquals(Online.rows(mine), -1, Online.rowOf(mine, "Members' open day"));

		events.findViewById(R.id.search).performClick();
		ActSolviniaInstitutionEventSearch search = Online.next(events, ActSolviniaInstitutionEventSearch.class);
		// "FORUM" in capitals finds "Autumn export forum", so the match ignores case, and only
		// that event matches.
		ListView found = search(search, "FORUM");
		assertTrue(Online.rows(found), Online.runUntil(5000, () -> Online.rowOf(found, "Autumn export forum") >= 0));
		assertEquals(1, found.getAdapter().getCount());
		Online.rowView(found, "Autumn export forum").performClick();
		ActSolviniaEventDetail detail = Online.next(search, ActSolviniaEventDetail.class);
		String page = fetch(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// The event page carries its description and 即将开始.
		assertTrue(page, page.contains("Talks on new export rules.") && page.contains("即将开始"));
		// The search screen stays open after the detail is started, so it can be searched again.
		search(search, "no such event");
		assertTrue(Online.runUntil(5000, () -> Online.shows(search, "无搜索结果")));
	}

	@Test
	public void memberSearchFiltersTheInstitutionsWorkersAndOpensOne() throws Exception {
		ActSolviniaSearchInstiMember members = openEntry(R.id.ll_ins_find, ActSolviniaSearchInstiMember.class);
		ListView list = (ListView) members.findViewById(R.id.id_worker_list);
		// Both members are waited for; Alice Wang must not be listed, and "No res" must not be a
		// row.
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Henry Wu") >= 0 && Online.rowOf(list, "Grace Liu") >= 0));
		assertEquals(Online.rows(list), -1, Online.rowOf(list, "Alice Wang"));
		assertEquals(Online.rows(list), -1, Online.rowOf(list, "No res"));
		EditText edit = (EditText) members.findViewById(R.id.listview_header_editText_searching);
		edit.setText("Gra");
		// Typing "Gra" filters as the text changes, with no search action: Henry Wu must drop out
		// within 3000.
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Henry Wu") < 0));
		// no work control set: a row opens the chat, its avatar the profile
		View grace = Online.rowView(list, "Grace Liu");
		grace.performClick();
		Intent chat = shadowOf(members).getNextStartedActivity();
		assertEquals(ActSolviniaChat.class.getName(), chat.getComponent().getClassName());
		// The row opens a chat with user 10006, the member shown as Grace Liu.
		assertEquals(10006L, ((Conversation) chat.getSerializableExtra("conversation")).getTargetId());
		// The avatar inside the same row opens that same user's profile instead.
		grace.findViewById(R.id.id_avatar).performClick();
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(ActSolviniaProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals(10006L, ((UserInfo) profile.getSerializableExtra("user_info")).getUserId());
		edit.setText("nobody here");
		// A filter that matches no one shows tv_no_result.
		assertTrue(Online.runUntil(3000, () -> members.findViewById(R.id.tv_no_result).isShown()));
	}

	@Test
	public void aUserOfBothKindsSwitchesBetweenHisCompanyAndTheInstitution() throws Exception {
		// grace logs in directly rather than through openEntry, and the market tab is opened.
		main = Online.logIn("grace", "grace123");
		main.findViewById(R.id.tab_market).performClick();
		assertTrue(Online.texts(main), Online.runUntil(5000, () -> Online.shows(main, "Sunrise Trading Co., Ltd.") && Online.shows(main, "公告")));
		// No institution entries exist while her company is the current one.
		assertEquals(null, main.findViewById(R.id.ll_ins_group));
		main.findViewById(R.id.rl_company_name).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's content view is the list of her organisations; picking the institution must
		// make corp 3 current.
		Online.tapRow((ListView) popup.getContentView(), "Riverside Business Association");
		assertEquals(3L, (long) AppState.currentCorp.getCorpId());
		// The institution entries then show, and the company's 公告 block goes away.
		assertTrue(Online.runUntil(3000, () -> main.findViewById(R.id.ll_ins_group).isShown()));
		assertTrue(!Online.shows(main, "公告"));
	}

	/** The list of the events tab with the title, after its page is shown. */
	private static ListView eventList(ActSolviniaInstitutionEvent events, String tab) throws Exception {
		ViewPager pager = (ViewPager) events.findViewById(R.id.viewpager);
		// The tab's index in EventContainerFragment.tabTitles selects the pager page, and
		// Online.run(200) lets that page's fragment come up before its list is looked for.
		pager.setCurrentItem(Arrays.asList(EventContainerFragment.tabTitles).indexOf(tab));
		Online.run(200);
		// The event list fragments are children of the fragment in id_framework; the one whose
		// getTabTitle matches is taken, and otherwise an AssertionError is thrown.
		for (Fragment f : events.getSupportFragmentManager().findFragmentById(R.id.id_framework).getChildFragmentManager().getFragments()) {
			if (f instanceof EventListFragment && tab.equals(((EventListFragment) f).getTabTitle())) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	/** Types the text into the search screen and searches; returns the result list. */
	private static ListView search(Activity screen, String text) {
		EditText edit = (EditText) screen.findViewById(R.id.search_edittext);
		edit.setText(text);
		// onEditorAction with IME_ACTION_SEARCH runs the field's editor action handling, as the
		// keyboard's search key would; the result list is returned for polling.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) screen.findViewById(R.id.listview);
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream; InputStream.readAllBytes needs Java 9 or later,
		// and the body is decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
