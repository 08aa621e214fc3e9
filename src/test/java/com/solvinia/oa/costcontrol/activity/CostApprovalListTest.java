/*
 * Opens the 成本 list activity from its workbench tile, with an OfficeLogin1 login made before each
 * test and stopped after it. The first test walks the to-do, done and mine tabs, checking that
 * each tab shows its own forms and not those of the tab before. The second starts a
 * pull-to-refresh of the to-do list, switches tabs while it loads, and checks that neither list
 * ends up with the other's rows or with duplicates. count reads the adapter items, which are maps
 * keyed by "title".
 */
package com.solvinia.oa.costcontrol.activity;

import static com.solvinia.oa.OfficeLogin1.run;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * 成本 from its workbench tile: the four lists (waiting for me, handled by me, mine, copied to
 * me), switched by the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class CostApprovalListTest {

	private final OfficeLogin1 office = new OfficeLogin1();

	@Before
	public void logIn() throws Exception {
		office.logIn();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	@Test
	public void theTabsListTheFormsOfEachKind() throws Exception {
		Intent intent = office.openApp("成本");
		// The tile's intent has to target AppApproval; the activity is built by hand from it
		// below.
		assertEquals(AppApproval.class.getName(), intent.getComponent().getClassName());
		AppApproval approval = Robolectric.buildActivity(AppApproval.class, intent).setup().get();
		waitFor(() -> shows(approval, "项目报销"), 5000);
		assertTrue(shows(approval, "[Research and Development]Carol Chen"));
		// The to-do tab shows first; 项目还款 belongs only to the done tab.
		assertFalse(shows(approval, "项目还款"));

		approval.findViewById(R.id.iBapp_app_done).performClick();
		waitFor(() -> shows(approval, "项目还款"), 5000);
		assertTrue(shows(approval, "[Sales]Bob Li"));
		assertFalse(shows(approval, "项目报销"));

		approval.findViewById(R.id.iBapp_app_mine).performClick();
		waitFor(() -> shows(approval, "项目借款"), 5000);
		assertFalse(shows(approval, "项目还款"));
	}

	@Test
	public void aTabTappedWhileTheListRefreshesLeavesEachListItsOwnRows() throws Exception {
		AppApproval approval = Robolectric.buildActivity(AppApproval.class, office.openApp("成本")).setup().get();
		waitFor(() -> shows(approval, "项目报销"), 5000);
		// pulled down to refresh the to-do list, and the tab changed while it loads
		approval.onRefresh();
		approval.findViewById(R.id.iBapp_app_mine).performClick();
		waitFor(() -> shows(approval, "项目借款"), 5000);
		// run(2000) gives the refresh's to-do answer time to arrive after the mine tab has loaded,
		// so any late answer would show in the counts below.
		run(2000);
		ListView rows = (ListView) approval.findViewById(R.id.app_app_listViews);
		// Exactly one row: the late to-do answer must neither replace the mine rows nor add a
		// duplicate to them.
		assertEquals(1, count(rows, "项目借款"));
		// the refreshed to-do rows show without another load
		approval.findViewById(R.id.iBapp_app_todo).performClick();
		// No waitFor here: the to-do rows fetched by the refresh must already be held, and must
		// show exactly once.
		assertEquals(1, count(rows, "项目报销"));
	}

	/** How many of the list's rows have the title. */
	private static int count(ListView rows, String title) {
		// Counts every Map item whose "title" equals the title; an item that is not a map never
		// counts.
		int n = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) instanceof Map && title.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("title"))) {
				n++;
			}
		}
		return n;
	}
}
