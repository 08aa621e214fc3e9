/*
 * Robolectric tests of the task app (任务): each test logs in through OfficeLogin2, opens
 * TaskActivity from the intent that openApp returns, and then drives each screen by clicking its
 * views. The tests follow each started intent with next(), build the next activity from that
 * intent, and hand its result back with receiveResult, just as the framework would. Server replies
 * arrive asynchronously, so every check that depends on loaded data goes through waitFor with a
 * 5000 limit. tab and row find a task by its tab's fragment title and its TaskItem title, and both
 * are re-run after every reload.
 */
package com.solvinia.oa.task.activity;

import static com.solvinia.oa.OfficeLogin2.next;
import static com.solvinia.oa.OfficeLogin2.shows;
import static com.solvinia.oa.OfficeLogin2.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.task.bean.TaskItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Working on tasks in the task app (任务): feedback, attachments, ending, creating, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskWorkTest {

	/**
	 * Shared login helper: each test logs in in openTasks and stops it in stop, so nothing carries
	 * over between tests.
	 */
	private final OfficeLogin2 office = new OfficeLogin2();
	/**
	 * The task list under test; anUrgentTaskStaysUrgentWhenEdited replaces it twice, once after
	 * logging in as another user and once to reload the list.
	 */
	private TaskActivity tasks;

	@Before
	public void openTasks() throws Exception {
		office.logIn();
		// openApp must follow logIn; its intent is what starts TaskActivity, and setup() runs
		// create, start and resume.
		Intent intent = office.openApp("任务");
		tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Breadth-first search over the activity's fragments and, for fragments with a view, their
	 * child fragments, which are appended to the same list during the loop. Returns the
	 * pull_listview of the first fragment whose "title" argument matches the title, or null if no
	 * fragment matches.
	 */
	private static ListView tab(FragmentActivity activity, String title) {
		// A copy is needed because the loop appends to this list, which the fragment manager's own
		// list must not receive.
		List<Fragment> all = new ArrayList<Fragment>();
		if (activity.getSupportFragmentManager().getFragments() != null) {
			all.addAll(activity.getSupportFragmentManager().getFragments());
		}
		for (int i = 0; i < all.size(); i++) {
			Fragment fragment = all.get(i);
			if (fragment == null) {
				continue;
			}
			if (fragment.getArguments() != null && title.equals(fragment.getArguments().getString("title")) && fragment.getView() != null
					&& fragment.getView().findViewById(R.id.pull_listview) != null) {
				return (ListView) fragment.getView().findViewById(R.id.pull_listview);
			}
			if (fragment.getView() != null && fragment.getChildFragmentManager().getFragments() != null) {
				all.addAll(fragment.getChildFragmentManager().getFragments());
			}
		}
		return null;
	}

	/**
	 * Gives the adapter position, header rows included, of the first TaskItem with this title; it
	 * gives -1 when the tab is not found or no row matches. Header rows such as the search row
	 * fail the instanceof test and are skipped.
	 */
	private int row(String tab, String title) {
		ListView list = tab(tasks, tab);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof TaskItem && title.equals(((TaskItem) list.getItemAtPosition(i)).title)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the task's row in the tab and opens the detail it starts. */
	private TaskDetail openTask(String tab, String title, String creator) throws Exception {
		// The row is looked up again after the wait, because a reload can move it.
		waitFor(() -> row(tab, title) >= 0, 5000);
		ListView list = tab(tasks, tab);
		int i = row(tab, title);
		// getChildAt counts only the rows on screen, so the position is shifted by the first
		// visible one. For example, row 3 with row 1 first on screen is child 2.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		Intent intent = next(tasks);
		assertEquals(TaskDetail.class.getName(), intent.getComponent().getClassName());
		TaskDetail detail = Robolectric.buildActivity(TaskDetail.class, intent).setup().get();
		// The creator line shows only once the detail has loaded from the server, so the caller
		// gets a filled screen.
		waitFor(() -> shows(detail, "创建人:" + creator), 5000);
		return detail;
	}

	/**
	 * Tapping the title opens a popup whose content is the tab menu; position 1 is the menu entry
	 * that the tests use for 我发起的.
	 */
	private void showTab(int position) {
		tasks.findViewById(R.id.task_title_name).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView();
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	@Test
	public void feedbackIsAddedToATask() throws Exception {
		TaskDetail detail = openTask("未完成", "准备客户演示", "Bob Li");
		detail.findViewById(R.id.task_feedback_layout).performClick();
		Intent intent = next(detail);
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((EditText) feedback.findViewById(R.id.task_sign1)).setText("客户确认了时间");
		feedback.findViewById(R.id.task_progress_sure).performClick();
		waitFor(feedback::isFinishing, 5000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// A fresh TaskDetail built from the same intent loads the task again, so the feedback text
		// must come back from the server rather than from the old screen.
		TaskDetail again = Robolectric.buildActivity(TaskDetail.class, detail.getIntent()).setup().get();
		waitFor(() -> shows(again, "客户确认了时间"), 5000);
	}

	@Test
	public void aTaskIStartedIsEndedAndLeavesTheRunningList() throws Exception {
		// This task appears only in the list of tasks the user started, so that menu entry is
		// picked first.
		showTab(1);
		TaskDetail detail = openTask("未完成", "整理需求文档", "Alice Wang");
		detail.findViewById(R.id.chooseBtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.task_jieshu_layout).performClick();
		Intent intent = next(detail);
		assertEquals(TaskEndActivity.class.getName(), intent.getComponent().getClassName());
		TaskEndActivity end = Robolectric.buildActivity(TaskEndActivity.class, intent).setup().get();
		// This opens the rating dialog: item 2 is chosen and then confirmed with the positive
		// button.
		end.findViewById(R.id.repeatLayout2).performClick();
		AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(rating).clickOnItem(2);
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) end.findViewById(R.id.task_sign)).setText("需求已定稿");
		end.findViewById(R.id.task_progress_sure).performClick();
		waitFor(end::isFinishing, 5000);
		assertEquals("结束任务成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(end).getResultCode());

		// the detail passes the result on and closes; the list of 我发起的 drops the task
		shadowOf(detail).receiveResult(intent, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
		assertTrue(detail.isFinishing());
		Intent detailIntent = detail.getIntent();
		shadowOf(tasks).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The task is gone only after the list reloads on the returned result, so the check waits
		// before asserting.
		waitFor(() -> row("未完成", "整理需求文档") < 0, 5000);
		assertFalse(row("未完成", "整理需求文档") >= 0);
		((android.support.v4.view.ViewPager) tasks.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> row("已完成", "整理需求文档") >= 0, 5000);
	}

	@Test
	public void aNewTaskIsCreatedAndListedAmongThoseIStarted() throws Exception {
		tasks.findViewById(R.id.addBtn).performClick();
		Intent intent = next(tasks);
		assertEquals(TaskNewActivity.class.getName(), intent.getComponent().getClassName());
		TaskNewActivity create = Robolectric.buildActivity(TaskNewActivity.class, intent).setup().get();
		// Submitting with an empty name must fail with a validation toast and leave the screen
		// open.
		create.findViewById(R.id.task_add_sure).performClick();
		assertEquals("任务名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.task_name_et)).setText("安排培训");
		((EditText) create.findViewById(R.id.task_decribe_et)).setText("新人入职培训");

		// deadline: a date and a time in the picker
		create.findViewById(R.id.task_deadline_layout).performClick();
		Intent pickIntent = next(create);
		PickDate pick = Robolectric.buildActivity(PickDate.class, pickIntent).setup().get();
		pick.findViewById(R.id.dateBtn2).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so 5 is June; year 2099 keeps the deadline in the
		// future.
		date.updateDate(2099, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog's click results land before the time dialog
		// opens.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		pick.findViewById(R.id.timeBtn2).performClick();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		pick.findViewById(R.id.sureBtn).performClick();
		assertTrue(pick.isFinishing());
		// PickDate's result is returned to the create screen, which fills in the deadline.
		shadowOf(create).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		create.findViewById(R.id.task_degree_layout).performClick();
		AlertDialog degree = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 of the degree dialog is the one that the final check expects as 紧急.
		shadowOf(degree).clickOnItem(1);
		degree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		create.findViewById(R.id.task_charger_layout).performClick();
		Intent chargerIntent = next(create);
		// pickWorkers builds the result that the worker chooser would return, here with Carol Chen
		// picked.
		shadowOf(create).receiveResult(chargerIntent, Activity.RESULT_OK, OfficeLogin2.pickWorkers(chargerIntent, "Carol Chen"));
		create.findViewById(R.id.task_add_sure).performClick();
		waitFor(create::isFinishing, 5000);
		assertEquals("新建任务成功", ShadowToast.getTextOfLatestToast());

		// the task list switches to 我发起的, where the new task shows
		shadowOf(tasks).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		waitFor(() -> row("未完成", "安排培训") >= 0, 5000);
		ListView list = tab(tasks, "未完成");
		TaskItem item = (TaskItem) list.getItemAtPosition(row("未完成", "安排培训"));
		assertEquals("Carol Chen", item.chargerName);
		assertEquals("紧急", item.degree);
	}

	@Test
	public void aFeedbackPhotoOpensFromTheTaskAttachments() throws Exception {
		TaskDetail detail = openTask("未完成", "准备客户演示", "Bob Li");
		detail.findViewById(R.id.task_feedback_layout).performClick();
		Intent intent = next(detail);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		feedback.findViewById(R.id.repeatLayout1).performClick();
		shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.takephoto).performClick();
		Intent camera = next(feedback);
		byte[] photo = "a photo of the demo room".getBytes(StandardCharsets.UTF_8);
		// The test writes the photo bytes to the path in EXTRA_OUTPUT, as a camera app would; the
		// result intent is null because the app reads the file.
		java.nio.file.Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "上传附件成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		((EditText) feedback.findViewById(R.id.task_sign1)).setText("演示室的照片");
		feedback.findViewById(R.id.task_progress_sure).performClick();
		waitFor(feedback::isFinishing, 5000);

		// the task's attachments list the photo; a tap downloads it and opens it in a viewer
		TaskDetail again = Robolectric.buildActivity(TaskDetail.class, detail.getIntent()).setup().get();
		waitFor(() -> shows(again, "附件(1)"), 5000);
		again.findViewById(R.id.task_detail_id2).performClick();
		TaskDetailAttach attach = Robolectric.buildActivity(TaskDetailAttach.class, next(again)).setup().get();
		((ViewGroup) attach.findViewById(R.id.attach_table_layout)).getChildAt(0).performClick();
		Intent view = next(attach);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		// The viewed file has exactly the bytes that were written, so the photo went through
		// upload and download unchanged.
		assertArrayEquals(photo, java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void tappingTheSearchRowOfTheTasksIStartedOpensNothing() throws Exception {
		showTab(1);
		waitFor(() -> row("未完成", "整理需求文档") >= 0, 5000);
		ListView list = tab(tasks, "未完成");
		// The last header row is the search row; clicking it must start nothing and leave the list
		// as it was.
		int search = list.getHeaderViewsCount() - 1;
		list.performItemClick(list.getChildAt(search - list.getFirstVisiblePosition()), search, search);
		assertNull(shadowOf(tasks).getNextStartedActivity());
		assertTrue(row("未完成", "整理需求文档") >= 0);
	}

	@Test
	public void anUrgentTaskStaysUrgentWhenEdited() throws Exception {
		office.logOut();
		office.logIn("bob", "bob123");
		Intent app = office.openApp("任务");
		tasks = Robolectric.buildActivity(TaskActivity.class, app).setup().get();
		showTab(1);
		TaskDetail detail = openTask("未完成", "准备客户演示", "Bob Li");
		detail.findViewById(R.id.chooseBtn).performClick();
		shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.task_bianji_layout).performClick();
		TaskNewActivity edit = Robolectric.buildActivity(TaskNewActivity.class, next(detail)).setup().get();
		((EditText) edit.findViewById(R.id.task_decribe_et)).setText("为下周的客户准备产品演示和报价");
		edit.findViewById(R.id.task_add_sure).performClick();
		waitFor(edit::isFinishing, 5000);
		assertEquals("编辑任务成功", ShadowToast.getTextOfLatestToast());

		// the list of 我发起的, opened again, still shows the task as urgent
		tasks = Robolectric.buildActivity(TaskActivity.class, app).setup().get();
		showTab(1);
		waitFor(() -> row("未完成", "准备客户演示") >= 0, 5000);
		TaskItem item = (TaskItem) tab(tasks, "未完成").getItemAtPosition(row("未完成", "准备客户演示"));
		assertEquals("紧急", item.degree);
	}
}
