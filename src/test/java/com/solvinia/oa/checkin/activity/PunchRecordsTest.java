/*
 * Checks the two record screens reachable from attendance, with the device at the inside fix:
 * history, opened with the leader flag set, and the outside screen's records list. The history
 * screen's second pager page holds the department's exceptions. Each check waits on a text that
 * only the loaded data contains.
 */
package com.solvinia.oa.checkin.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The attendance records from 考勤: "历史" shows the leader's own records and (second page) his
 * department's exceptions of the day; the outside screen's records button shows the sign-in
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchRecordsTest {

	private final OfficeLogin1 office = new OfficeLogin1();
	private ActPunchMain punch;

	@Before
	public void openPunch() throws Exception {
		office.logIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PunchAtOfficeTest.locateAt(121.4740, 31.2306);
		punch = Robolectric.buildActivity(ActPunchMain.class, office.openApp("考勤")).setup().get();
		// Lets the punch screen run for 1500 before the records are opened.
		OfficeLogin1.run(1500);
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	@Test
	public void historyShowsMyRecordsAndTheDepartmentsExceptions() throws Exception {
		punch.findViewById(R.id.history).performClick();
		Intent intent = next(punch);
		assertEquals(ActPunchRecord.class.getName(), intent.getComponent().getClassName());
		// The logged-in user is a leader, so the history intent carries the flag behind the
		// department page.
		assertTrue(intent.getBooleanExtra("_intent_key_is_leader", false));
		ActPunchRecord records = Robolectric.buildActivity(ActPunchRecord.class, intent).setup().get();
		// 迟到 (late) comes from the loaded records, so its presence marks the list as filled.
		waitFor(() -> shows(records, "迟到"), 5000);
		assertEquals("考勤记录", ((TextView) records.findViewById(R.id.id_title)).getText().toString());
		// The same day appears in two formats, a month-day label and a full date.
		assertTrue(shows(records, "05月07日"));
		assertTrue(shows(records, "2024-05-07"));

		((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> shows(records, "Carol Chen"), 5000);
		// Carol Chen is listed with 未打卡 (no punch), while Bob Li must not appear on this page.
		assertTrue(shows(records, "未打卡"));
		assertFalse(shows(records, "Bob Li"));
	}

	@Test
	public void theSignInRecordsShowTheReports() throws Exception {
		punch.findViewById(R.id.report_position).performClick();
		Intent intent = next(punch);
		// From report_position the outside screen gets type 3, unlike the type 1 from the too-far
		// dialog.
		assertEquals(3, intent.getIntExtra("type", 0));
		ActPunchOutside outside = Robolectric.buildActivity(ActPunchOutside.class, intent).setup().get();
		outside.findViewById(R.id.id_confirm).performClick();
		Intent list = next(outside);
		assertEquals(ActOutsidePunchRecord.class.getName(), list.getComponent().getClassName());
		ActOutsidePunchRecord reports = Robolectric.buildActivity(ActOutsidePunchRecord.class, list).setup().get();
		waitFor(() -> shows(reports, "1 Customer Road, Shanghai"), 5000);
		// The report must replace the empty-list text.
		assertFalse(shows(reports, "No data"));
		assertEquals("签到记录", ((TextView) reports.findViewById(R.id.id_title)).getText().toString());
	}
}
