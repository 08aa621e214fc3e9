package com.solvinia.oa.costcontrol.activity;

import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(AppApproval.class.getName(), intent.getComponent().getClassName());
		AppApproval approval = Robolectric.buildActivity(AppApproval.class, intent).setup().get();
		waitFor(() -> shows(approval, "项目报销"), 5000);
		assertTrue(shows(approval, "[Research and Development]Carol Chen"));
		assertFalse(shows(approval, "项目还款"));

		approval.findViewById(R.id.iBapp_app_done).performClick();
		waitFor(() -> shows(approval, "项目还款"), 5000);
		assertTrue(shows(approval, "[Sales]Bob Li"));
		assertFalse(shows(approval, "项目报销"));

		approval.findViewById(R.id.iBapp_app_mine).performClick();
		waitFor(() -> shows(approval, "项目借款"), 5000);
		assertFalse(shows(approval, "项目还款"));
	}
}
