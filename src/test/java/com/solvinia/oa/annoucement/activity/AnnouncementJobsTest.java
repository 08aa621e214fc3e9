/*
 * Logs alice in through OfficeLogin2, opens the 公告 tile on the workbench and builds the
 * announcement list from the intent it started; the stub server stops after each test. titles
 * reads the list's adapter items rather than its row views, so rows off screen count too, and
 * items that are not AnnListItem are skipped. One test checks the order of the two notices, the
 * other opens one and checks the detail's title and the HTML handed to its WebView.
 */
package com.solvinia.oa.annoucement.activity;

import static com.solvinia.oa.OfficeLogin2.next;
import static com.solvinia.oa.OfficeLogin2.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.annoucement.bean.AnnListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The announcement app (公告) opened from its workbench tile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

	/**
	 * JUnit makes a new test instance per test, so each test gets its own login helper and server.
	 */
	private final OfficeLogin2 office = new OfficeLogin2();
	private ActAnnList notices;

	@Before
	public void openNotices() throws Exception {
		office.logIn();
		Intent intent = office.openApp("公告");
		// The tile must start ActAnnList before that screen is built from the intent.
		assertEquals(ActAnnList.class.getName(), intent.getComponent().getClassName());
		notices = Robolectric.buildActivity(ActAnnList.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	private ListView list() {
		return (ListView) notices.findViewById(R.id.annoucement_Listview);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			// Adapter items of other types are left out of the titles.
			if (list().getItemAtPosition(i) instanceof AnnListItem) {
				titles.add(((AnnListItem) list().getItemAtPosition(i)).getNotice_title());
			}
		}
		return titles;
	}

	@Test
	public void theNoticesAreListedNewestFirst() throws Exception {
		// The list fills after the server answers; waiting for exactly two titles means a third
		// notice would make this time out.
		waitFor(() -> titles().size() == 2, 5000);
		assertEquals("Quarterly sales meeting", titles().get(0));
		assertEquals("Welcome to the demo company", titles().get(1));
	}

	@Test
	public void aNoticeOpensWithItsContent() throws Exception {
		waitFor(() -> titles().size() == 2, 5000);
		ListView list = list();
		// i is an adapter position; getChildAt below needs it made relative to the first visible
		// position.
		int i = 0;
		while (!(list.getItemAtPosition(i) instanceof AnnListItem)
				|| !"Quarterly sales meeting".equals(((AnnListItem) list.getItemAtPosition(i)).getNotice_title())) {
			i++;
		}
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		Intent intent = next(notices);
		assertEquals(ActAnnDetail.class.getName(), intent.getComponent().getClassName());
		ActAnnDetail detail = Robolectric.buildActivity(ActAnnDetail.class, intent).setup().get();
		assertEquals("Quarterly sales meeting", ((TextView) detail.findViewById(R.id.tVDetailsTitle)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webViews);
		// The detail hands the notice's HTML to the WebView through loadDataWithBaseURL after
		// loading it, so the test waits until such a call is recorded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("quarterly sales meeting is on Friday"));
	}
}
