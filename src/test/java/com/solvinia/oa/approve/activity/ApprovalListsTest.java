/*
 * Opens the approvals screen from its workbench tile after logging in. It checks the two pages of
 * each list against the data the login helper serves: the to-do and done pages of my approvals,
 * and the in-approval and ended pages of my applications. Each test waits for a title before
 * asserting, since the lists fill after setup returns.
 */
package com.solvinia.oa.approve.activity;

import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.huhoochat.R;
import com.solvinia.host.Online;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 审批 from its workbench tile: my approvals (to-do with its count, done with what I did) and my
 * applications (in approval, ended). A tall screen shows the whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ApprovalListsTest {

	private final OfficeLogin1 office = new OfficeLogin1();
	private ActSolviniaApproveMain approve;
	private ActivityController<ActSolviniaApproveMain> controller;

	@Before
	public void openApprovals() throws Exception {
		office.logIn();
		Intent intent = office.openApp("审批");
		assertEquals(ActSolviniaApproveMain.class.getName(), intent.getComponent().getClassName());
		// The controller is kept, not just the activity, so the recreate test can rebuild the
		// screen through it.
		controller = Robolectric.buildActivity(ActSolviniaApproveMain.class, intent).setup();
		approve = controller.get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	@Test
	public void myApprovalsListWhatWaitsForMeAndWhatIHandled() throws Exception {
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
		assertTrue(shows(approve, "Leave request"));
		// The count in the tab label matches the two to-do rows checked above, Travel expenses and
		// Leave request.
		assertTrue(shows(approve, "待办(2)"));
		// Proposers appear as the department in brackets followed by the name.
		assertTrue(shows(approve, "[Sales]Bob Li"));
		assertTrue(shows(approve, "[Research and Development]Carol Chen"));
		// a to-do has neither a result nor a return: no tag
		assertFalse(row("Travel expenses").findViewById(R.id.approveListItem_stateIcon_imageview).isShown());

		((ViewPager) approve.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> shows(approve, "Purchase of monitors"), 5000);
		assertTrue(shows(approve, "同意"));
	}

	@Test
	public void myApprovalsStillListAfterTheScreenIsRecreated() throws Exception {
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
		// as after a rotation
		controller.recreate();
		// recreate destroys the activity and builds a new one, so the field must be reloaded or
		// the checks below would read the old instance.
		approve = controller.get();
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
		assertTrue(shows(approve, "待办(2)"));
	}

	@Test
	public void myApplicationsListThoseInApprovalAndThoseEnded() throws Exception {
		approve.findViewById(R.id.rb_my_apply).performClick();
		waitFor(() -> shows(approve, "Overtime on Saturday"), 5000);
		View inApproval = row("Overtime on Saturday");
		// An application still in approval shows neither a result nor a state icon.
		assertFalse(inApproval.findViewById(R.id.approveListItemNoIcon_result_imageview).isShown());
		assertFalse(inApproval.findViewById(R.id.approveListItemNoIcon_stateIcon_imageview).isShown());

		((ViewPager) approve.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> shows(approve, "Training budget"), 5000);
		assertTrue(shows(approve, "不同意"));
	}

	/** The list row that shows the title. */
	private View row(String title) {
		// Takes the view showing the title, found from the decor view, and returns its parent, so
		// the title must sit directly inside the row layout.
		return (View) Online.find(approve.getWindow().getDecorView(), title).getParent();
	}
}
