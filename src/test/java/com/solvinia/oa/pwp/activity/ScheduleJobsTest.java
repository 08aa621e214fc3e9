/*
 * Exercises the local schedule screens under Robolectric. After login the "日程" tile must resolve
 * to CalendarDayActivity, and tests then add, edit and delete schedules through ScheduleView,
 * ScheduleEditView and the CalendarActivity month grid. Each child screen is built from the intent
 * its parent recorded, and its result is passed back by hand with receiveResult. OfficeLogin2.run
 * is then called before the day or month view is checked. Reminders are read from the shadow
 * AlarmManager, and CallAlarm.onReceive is called directly to post the notification.
 */
package com.solvinia.oa.pwp.activity;

import static com.solvinia.oa.OfficeLogin2.next;
import static com.solvinia.oa.OfficeLogin2.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.pwp.adapter.CalendarAdapter;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.ScheduleVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The schedule app (日程) opened from its workbench tile: local schedules and their alarms, and the
 * month view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	private final OfficeLogin2 office = new OfficeLogin2();
	/**
	 * Reassigned after a relogin in eachUserSeesOnlyTheirOwnSchedules, so the helpers act on the
	 * day view built last.
	 */
	private CalendarDayActivity day;

	@Before
	public void openSchedule() throws Exception {
		office.logIn();
		Intent intent = office.openApp("日程");
		assertEquals(CalendarDayActivity.class.getName(), intent.getComponent().getClassName());
		day = Robolectric.buildActivity(CalendarDayActivity.class, intent).setup().get();
	}

	/** The intent of the alarm set for CallAlarm, or null when none is set. */
	private static Intent reminder() {
		// Scans every scheduled alarm and returns the saved intent of the first one whose explicit
		// component is CallAlarm. Alarms without a component are passed over.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.application.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && CallAlarm.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	@Test
	public void aNewScheduleShowsOnTodayAndItsAlarmReminds() throws Exception {
		day.findViewById(R.id.id_plus).performClick();
		// The same intent serves as the start to build from and as the request later handed to
		// receiveResult.
		Intent intent = next(day);
		assertEquals(ScheduleView.class.getName(), intent.getComponent().getClassName());
		ScheduleView create = Robolectric.buildActivity(ScheduleView.class, intent).setup().get();
		((EditText) create.findViewById(R.id.scheduleTitle)).setText("周会");
		((EditText) create.findViewById(R.id.scheduleText)).setText("三楼会议室");
		create.findViewById(R.id.save).performClick();
		// Saving finishes the form within the click itself.
		assertTrue(create.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// the alarm goes to CallAlarm
		Intent fired = reminder();
		assertNotNull(fired);
		assertEquals("周会", fired.getStringExtra("title"));

		// back on the day view, today lists the new schedule
		shadowOf(day).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		OfficeLogin2.run(200);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertTrue(shows(day, "周会"));

		// when the alarm goes off, the reminder is posted
		new CallAlarm().onReceive(RuntimeEnvironment.application, fired);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.application.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id comes from the alarm intent's "id" string extra, parsed as an int; a
		// non-numeric value would throw NumberFormatException.
		Notification notification = shadowOf(notifications).getNotification(Integer.parseInt(fired.getStringExtra("id")));
		assertNotNull(notification);
		assertEquals("日程提醒", notification.tickerText);
		assertEquals("周会", shadowOf(notification).getContentTitle());
	}

	@Test
	public void tappingTheReminderOpensTheApp() throws Exception {
		addSchedule("周会", "三楼会议室");
		Intent fired = reminder();
		new CallAlarm().onReceive(RuntimeEnvironment.application, fired);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(Integer.parseInt(fired.getStringExtra("id")));
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// Only checks that the tap intent resolves to some activity, not to which one.
		assertNotNull(RuntimeEnvironment.application.getPackageManager().resolveActivity(tapped, 0));
	}

	/**
	 * Repeats the first test's add steps without its checks, then returns the result to the day
	 * view and calls run(100).
	 */
	private void addSchedule(String title, String content) throws Exception {
		day.findViewById(R.id.id_plus).performClick();
		Intent intent = next(day);
		ScheduleView create = Robolectric.buildActivity(ScheduleView.class, intent).setup().get();
		((EditText) create.findViewById(R.id.scheduleTitle)).setText(title);
		((EditText) create.findViewById(R.id.scheduleText)).setText(content);
		create.findViewById(R.id.save).performClick();
		shadowOf(day).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		OfficeLogin2.run(100);
	}

	/** Taps the day list's row showing the title and opens the edit screen it starts. */
	private ScheduleEditView openRow(String title) throws Exception {
		// Searches only the visible children of the day list. When several rows match, the last
		// one is used.
		ListView list = (ListView) day.findViewById(R.id.ylist);
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), title)) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		// The adapter position is the child index plus the first visible position.
		list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), row);
		Intent intent = next(day);
		assertEquals(ScheduleEditView.class.getName(), intent.getComponent().getClassName());
		// Kept because receiveResult later needs this intent as the request.
		edited = intent;
		return Robolectric.buildActivity(ScheduleEditView.class, intent).setup().get();
	}

	/**
	 * Written by openRow and read after the edit or delete screen finishes. It holds only the
	 * intent of the row opened last.
	 */
	private Intent edited;

	@Test
	public void aScheduleIsEditedThenDeleted() throws Exception {
		addSchedule("周会", "三楼会议室");
		ScheduleEditView edit = openRow("周会");
		// The edit form opens filled from the stored schedule.
		assertEquals("三楼会议室", ((EditText) edit.findViewById(R.id.scheduleText)).getText().toString());
		((EditText) edit.findViewById(R.id.scheduleTitle)).setText("部门周会");
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(day).receiveResult(edited, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		OfficeLogin2.run(100);
		assertTrue(shows(day, "部门周会"));
		assertFalse(shows(day, "周会"));
		// After the edit, the CallAlarm alarm carries the new title.
		assertEquals("部门周会", reminder().getStringExtra("title"));

		ScheduleEditView delete = openRow("部门周会");
		delete.findViewById(R.id.delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The schedule is deleted only after the confirm dialog's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OfficeLogin2.run(100);
		assertTrue(delete.isFinishing());
		assertEquals("日程已删除", ShadowToast.getTextOfLatestToast());
		shadowOf(day).receiveResult(edited, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		OfficeLogin2.run(100);
		assertFalse(shows(day, "部门周会"));
		// Once its only schedule is deleted, no CallAlarm alarm remains.
		assertNull(reminder());
	}

	@Test
	public void theScheduleFormOpenedOnAScheduleSavesWithoutThePicker() throws Exception {
		addSchedule("周会", "三楼会议室");
		// Opens the form directly with "from" set to 1 and a stored ScheduleVO, without going
		// through the day view.
		Intent intent = new Intent(day, ScheduleView.class);
		intent.putExtra("from", 1);
		// get(0) relies on the schedule added above being the only one for this jid.
		intent.putExtra("scheduleVO", new ScheduleDao(day, LoginInfoUtils.getLoginJid(day)).getAllSchedules().get(0));
		ScheduleView form = Robolectric.buildActivity(ScheduleView.class, intent).setup().get();
		((EditText) form.findViewById(R.id.scheduleTitle)).setText("部门周会");
		((EditText) form.findViewById(R.id.scheduleText)).setText("三楼会议室");
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String saved = null;
		for (ScheduleVO schedule : new ScheduleDao(day, LoginInfoUtils.getLoginJid(day)).getAllSchedules()) {
			if ("部门周会".equals(schedule.getTitle())) {
				saved = schedule.getScheduleDate();
			}
		}
		// The saved date must begin with the current year followed by "年"; the date itself is the
		// failure message.
		assertTrue(saved, saved.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "年"));
	}

	@Test
	public void theUpcomingAlarmRemindsAsItsOwnScheduleAsksAfterAPastOne() throws Exception {
		// Two schedules are inserted straight through ScheduleDao: one an hour (3600000 ms) past
		// and one an hour ahead.
		ScheduleDao dao = new ScheduleDao(day, LoginInfoUtils.getLoginJid(day));
		long now = System.currentTimeMillis();
		ScheduleVO past = new ScheduleVO();
		past.setTitle("早会");
		past.setTimeMillis(now - 3600000L);
		dao.insertSchedule(past);
		ScheduleVO later = new ScheduleVO();
		later.setTitle("晚会");
		later.setTimeMillis(now + 3600000L);
		// 事发前10分钟
		later.setRemindType(1);
		dao.insertSchedule(later);
		// A new AlarmScheduler bound to the day activity is put in the holder before
		// notifyUpcomingSchedule runs.
		AlarmSchedulerHolder.scheduler = new AlarmScheduler(day);
		ScheduleView.notifyUpcomingSchedule(day, LoginInfoUtils.getLoginJid(day));
		// The past schedule is passed over, and the reminder is set for the later one.
		assertEquals("晚会", reminder().getStringExtra("title"));
		// The trigger time is the schedule time less ten minutes. With now = T, that gives T +
		// 3600000 - 600000 = T + 3000000.
		assertEquals(now + 3600000L - 600000L, reminder().getLongExtra("time", 0));
	}

	@Test
	public void eachUserSeesOnlyTheirOwnSchedules() throws Exception {
		addSchedule("周会", "三楼会议室");
		assertTrue(shows(day, "周会"));

		// After logging in as another user, a newly built day view must not list the first user's
		// schedule. Once the first user logs back in, that user's schedule returns and the other
		// user's stays hidden.
		office.logOut();
		office.logIn("bob", "bob123");
		day = Robolectric.buildActivity(CalendarDayActivity.class, office.openApp("日程")).setup().get();
		assertFalse(shows(day, "周会"));
		addSchedule("客户拜访", "两点出发");
		assertTrue(shows(day, "客户拜访"));

		office.logOut();
		office.logIn();
		day = Robolectric.buildActivity(CalendarDayActivity.class, office.openApp("日程")).setup().get();
		assertTrue(shows(day, "周会"));
		assertFalse(shows(day, "客户拜访"));
	}

	/** Taps the shown month grid's cell of the given day. */
	private static void tapDay(CalendarActivity month, int dayOfMonth) throws Exception {
		// Uses the grid the flipper currently shows; a hidden or missing grid fails the assertion.
		GridView grid = (GridView) ((ViewFlipper) month.findViewById(R.id.flipper)).getCurrentView();
		assertTrue(grid != null && grid.isShown());
		// The cell index is the adapter's first day index plus the day minus one. For example,
		// with the 1st in cell 3, day 15 is cell 17.
		int cell = ((CalendarAdapter) grid.getAdapter()).getFirstDayIndex() + dayOfMonth - 1;
		// The cell view is taken fresh from the adapter, so the click does not depend on laid-out
		// children.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		OfficeLogin2.run(100);
	}

	@Test
	public void theMonthViewListsADaysSchedulesAddsOneAndGoesBackToTheDay() throws Exception {
		addSchedule("周会", "三楼会议室");
		day.findViewById(R.id.monthbtn).performClick();
		Intent opening = next(day);
		assertEquals(CalendarActivity.class.getName(), opening.getComponent().getClassName());
		CalendarActivity month = Robolectric.buildActivity(CalendarActivity.class, opening).setup().get();
		ListView list = (ListView) month.findViewById(R.id.lVCalendar);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Gives a day different from today: 2 when today is the 1st, otherwise 1.
		int other = today == 1 ? 2 : 1;

		tapDay(month, other);
		// The other day lists nothing, since the only schedule falls on today.
		assertEquals(0, list.getAdapter().getCount());
		tapDay(month, today);
		assertTrue(shows(list, "周会"));

		// 添加 on the other day lists the new schedule there
		tapDay(month, other);
		// Adding from the month view uses the selected day, so the new schedule lands on the other
		// day.
		month.findViewById(R.id.add).performClick();
		Intent adding = next(month);
		assertEquals(ScheduleView.class.getName(), adding.getComponent().getClassName());
		ScheduleView create = Robolectric.buildActivity(ScheduleView.class, adding).setup().get();
		((EditText) create.findViewById(R.id.scheduleTitle)).setText("月会");
		((EditText) create.findViewById(R.id.scheduleText)).setText("月度总结");
		create.findViewById(R.id.save).performClick();
		shadowOf(month).receiveResult(adding, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		OfficeLogin2.run(100);
		assertTrue(shows(list, "月会"));
		assertFalse(shows(list, "周会"));

		// 日 goes back to the day view on that day
		month.findViewById(R.id.dayri).performClick();
		assertTrue(month.isFinishing());
		shadowOf(day).receiveResult(opening, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
		OfficeLogin2.run(100);
		// The day label is zero padded; other is 1 or 2, giving "01" or "02".
		assertEquals("0" + other, ((TextView) day.findViewById(R.id.midday)).getText().toString());
		assertTrue(shows(day, "月会"));
		assertFalse(shows(day, "周会"));
	}

	@Test
	public void theMonthViewsDayButtonGoesToTheMonthShownAYearOn() throws Exception {
		addSchedule("周会", "三楼会议室");
		day.findViewById(R.id.monthbtn).performClick();
		Intent opening = next(day);
		CalendarActivity month = Robolectric.buildActivity(CalendarActivity.class, opening).setup().get();
		// Twelve presses of the next-month button move the grid one year forward.
		for (int i = 0; i < 12; i++) {
			month.findViewById(R.id.rightmonth).performClick();
		}
		month.findViewById(R.id.dayri).performClick();
		assertTrue(month.isFinishing());
		shadowOf(day).receiveResult(opening, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
		OfficeLogin2.run(100);
		// day 1 of this month next year, which does not list today's schedule
		assertEquals("01", ((TextView) day.findViewById(R.id.midday)).getText().toString());
		assertFalse(shows(day, "周会"));
	}
}
