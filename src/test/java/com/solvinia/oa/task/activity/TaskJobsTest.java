/*
 * Covers the task screens under Robolectric. After login the "任务" tile must open TaskActivity,
 * whose tabs are fragments found by their "title" argument, possibly nested in child fragment
 * managers. Task rows are read as TaskItem beans. A row click starts TaskDetail, whose popup leads
 * to ProgressActivity, where a progress choice and a note are submitted. A new TaskDetail built
 * from the same intent must then show the note.
 */
package com.solvinia.oa.task.activity;

import static com.solvinia.oa.OfficeLogin2.next;
import static com.solvinia.oa.OfficeLogin2.shows;
import static com.solvinia.oa.OfficeLogin2.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The task app (任务) opened from its workbench tile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	private final OfficeLogin2 office = new OfficeLogin2();
	private TaskActivity tasks;

	@Before
	public void openTasks() throws Exception {
		office.logIn();
		Intent intent = office.openApp("任务");
		assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
		tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Walks the fragments breadth first, appending the child fragments of each fragment that has a
	 * view, so nested pager tabs are reached. A match needs the "title" argument, a view, and a
	 * pull_listview inside that view. When nothing matches, an AssertionError names the tab.
	 */
	private static Fragment tab(FragmentActivity activity, String title) {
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
				return fragment;
			}
			// Fragments without a view add no children.
			if (fragment.getView() != null && fragment.getChildFragmentManager().getFragments() != null) {
				all.addAll(fragment.getChildFragmentManager().getFragments());
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private List<String> titles(String title) {
		List<String> titles = new ArrayList<String>();
		// The AssertionError from tab is caught, so a tab not yet built reads as an empty list and
		// can be polled.
		try {
			ListView list = (ListView) tab(tasks, title).getView().findViewById(R.id.pull_listview);
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) instanceof TaskItem) {
					titles.add(((TaskItem) list.getItemAtPosition(i)).title);
				}
			}
		} catch (AssertionError e) {
			// not built yet
		}
		return titles;
	}

	@Test
	public void myTasksAreListedByState() throws Exception {
		waitFor(() -> titles("未完成").contains("准备客户演示"), 5000);
		assertFalse(titles("未完成").contains("提交报销单"));
		assertFalse(titles("未完成").contains("整理需求文档"));
		((android.support.v4.view.ViewPager) tab(tasks, "未完成").getView().getRootView().findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor(() -> titles("已超期").contains("提交报销单"), 5000);
		// The overdue tab must hold exactly one task.
		assertEquals(1, titles("已超期").size());
	}

	@Test
	public void aTaskShowsItsDetailAndTakesAProgressUpdate() throws Exception {
		waitFor(() -> titles("未完成").contains("准备客户演示"), 5000);
		ListView list = (ListView) tab(tasks, "未完成").getView().findViewById(R.id.pull_listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof TaskItem && "准备客户演示".equals(((TaskItem) list.getItemAtPosition(i)).title)) {
				// The position is shifted by the first visible position, because getChildAt counts
				// only visible children.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
			}
		}
		Intent intent = next(tasks);
		assertEquals(TaskDetail.class.getName(), intent.getComponent().getClassName());
		TaskDetail detail = Robolectric.buildActivity(TaskDetail.class, intent).setup().get();
		waitFor(() -> shows(detail, "为下周的客户准备产品演示"), 5000);
		assertTrue(shows(detail, "创建人:Bob Li"));
		assertTrue(shows(detail, "演示环境已搭好"));

		detail.findViewById(R.id.chooseBtn).performClick();
		// The popup is the latest one recorded by the application's shadow after the choose button
		// is pressed.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.task_gengxin_layout).performClick();
		Intent progressIntent = next(detail);
		assertEquals(ProgressActivity.class.getName(), progressIntent.getComponent().getClassName());
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, progressIntent).setup().get();
		progress.findViewById(R.id.repeatLayout).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Picks the item at index 6 of the choice dialog, then confirms it with the positive
		// button.
		shadowOf(choice).clickOnItem(6);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) progress.findViewById(R.id.task_sign)).setText("演示稿写完了");
		progress.findViewById(R.id.task_progress_sure).performClick();
		// The toast is checked only after the progress screen finishes.
		waitFor(progress::isFinishing, 5000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// back on the detail, it loads again
		TaskDetail again = Robolectric.buildActivity(TaskDetail.class, intent).setup().get();
		waitFor(() -> shows(again, "演示稿写完了"), 5000);
	}
}
