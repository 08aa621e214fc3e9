/*
 * Drives the joint-work screens under Robolectric. Each test logs in through OfficeLogin2, checks
 * that the "协同" tile resolves to AppJoint, and builds that activity. Tabs are found by the "title"
 * argument of the fragments in AppJoint's support fragment manager. List rows are read as
 * opinjoint or opoutjoint beans by their cot_title. Child screens are built from the intent
 * AppJoint recorded, and their results are handed back with receiveResult.
 */
package com.solvinia.oa.joint.activity;

import static com.solvinia.oa.OfficeLogin2.pickWorkers;
import static com.solvinia.oa.OfficeLogin2.shows;
import static com.solvinia.oa.OfficeLogin2.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.joint.bean.opinjoint;
import com.solvinia.oa.joint.bean.opoutjoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Joint work (协同) opened from its workbench tile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JointJobsTest {

	/**
	 * JUnit makes a new instance for each test, so this login object is not shared between tests.
	 */
	private final OfficeLogin2 office = new OfficeLogin2();
	private AppJoint joint;

	@Before
	public void openJoint() throws Exception {
		office.logIn();
		Intent intent = office.openApp("协同");
		// Fails before anything is built if the tile resolves to another activity.
		assertEquals(AppJoint.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the tab fragments exist when tests look them
		// up.
		joint = Robolectric.buildActivity(AppJoint.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Returns the pull_listview of the first fragment whose "title" argument matches. Fragments
	 * with no view yet are skipped. When no fragment matches, an AssertionError names the tab.
	 */
	private ListView tab(String title) {
		for (Fragment fragment : joint.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.getView() != null && title.equals(fragment.getArguments().getString("title"))) {
				return (ListView) fragment.getView().findViewById(R.id.pull_listview);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/**
	 * Only opinjoint and opoutjoint rows are counted, so any other rows in the list do not change
	 * the size.
	 */
	private List<String> titles(String tab) {
		List<String> titles = new ArrayList<String>();
		ListView list = tab(tab);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof opinjoint) {
				titles.add(((opinjoint) item).cot_title);
			} else if (item instanceof opoutjoint) {
				titles.add(((opoutjoint) item).cot_title);
			}
		}
		return titles;
	}

	/** Taps the row of the to-do tab and returns the detail screen it opens. */
	private JointMainContainer open(String title) throws Exception {
		// The row must be listed before the loop looks for it; otherwise no click happens and only
		// the later wait fails.
		waitFor(() -> titles("待办事项").contains(title), 5000);
		ListView list = tab("待办事项");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof opinjoint && title.equals(((opinjoint) item).cot_title)) {
				// getChildAt takes an index among visible children, so adapter position i is
				// shifted by the first visible position.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				break;
			}
		}
		// A one-element array lets the lambda keep the intent it polls, since a lambda may only
		// capture effectively final locals.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// getNextStartedActivityForResult removes the recorded start it returns, so the array
		// holds the one last seen; a start for another activity does not satisfy the condition.
		waitFor(() -> (started[0] = shadowOf(joint).getNextStartedActivityForResult()) != null
				&& JointMainContainer.class.getName().equals(started[0].intent.getComponent().getClassName()), 5000);
		assertEquals(JointMainContainer.class.getName(), started[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(JointMainContainer.class, started[0].intent).setup().get();
	}

	@Test
	public void theTabsListToDoDoneAndMyJointWork() throws Exception {
		waitFor(() -> titles("待办事项").size() == 2 && titles("已办事项").size() == 1, 5000);
		assertTrue(titles("待办事项").contains("季度预算审核"));
		assertTrue(titles("待办事项").contains("新同事入职"));
		assertEquals("展会安排", titles("已办事项").get(0));
		((android.support.v4.view.ViewPager) joint.findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor(() -> titles("我的事项").size() == 1, 5000);
		assertEquals("代码评审", titles("我的事项").get(0));
	}

	@Test
	public void openingAToDoThatNeedsNoReplyMovesItToDone() throws Exception {
		JointMainContainer detail = open("新同事入职");
		assertTrue(shows(detail, "新同事入职"));
		// The opened item is gone from the to-do list at once, with no refresh.
		assertFalse(titles("待办事项").contains("新同事入职"));
		// pulled again, the done tab has it from the server
		((AppJoint.JointListFragment) fragment("已办事项")).onRefresh();
		waitFor(() -> titles("已办事项").contains("新同事入职"), 5000);
	}

	@Test
	public void aJointWorkShowsItsCommentsAndTakesANewOne() throws Exception {
		JointMainContainer detail = open("季度预算审核");
		assertTrue(shows(detail, "季度预算审核"));
		detail.findViewById(R.id.commments).performClick();
		// Comments appear only after the button press, so their texts are polled from the detail's
		// listview.
		waitFor(() -> comments(detail).contains("已看过"), 5000);

		detail.findViewById(R.id.post_comments).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty send must be refused with a toast before any text is entered.
		dialog.findViewById(R.id.sendBtn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editText)).setText("同意");
		dialog.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> comments(detail).contains("同意"), 5000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aToDoCommentedAndLeftWithTheBackKeyLeavesTheToDoList() throws Exception {
		JointMainContainer detail = open("季度预算审核");
		detail.findViewById(R.id.post_comments).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("同意");
		dialog.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// The back press must finish the detail. Its result code and intent are then delivered to
		// AppJoint by hand.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		shadowOf(joint).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertFalse(titles("待办事项").contains("季度预算审核"));
	}

	/**
	 * Reads the "content" value of each row, whose items are maps. A missing listview gives an
	 * empty list rather than an error, so polling can start early.
	 */
	private static List<String> comments(Activity detail) {
		List<String> texts = new ArrayList<String>();
		ListView list = (ListView) detail.findViewById(R.id.listview);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			texts.add((String) ((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("content"));
		}
		return texts;
	}

	@Test
	public void aNewJointWorkReachesItsReceivers() throws Exception {
		joint.findViewById(R.id.id_plus).performClick();
		Intent intent = shadowOf(joint).getNextStartedActivity();
		assertEquals(AddNewJointActivity.class.getName(), intent.getComponent().getClassName());
		AddNewJointActivity add = Robolectric.buildActivity(AddNewJointActivity.class, intent).setup().get();

		// The title is checked before the receivers, so the empty-title message comes first.
		add.findViewById(R.id.btn_sure).performClick();
		assertEquals("协同标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_joint_title)).setText("周五聚餐");
		((EditText) add.findViewById(R.id.et_joint_content)).setText("周五晚上一起吃饭");
		add.findViewById(R.id.btn_sure).performClick();
		assertEquals("协同人不能为空", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.ll_joint_people_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The intent from pickWorkers for the given name is delivered as the picker's RESULT_OK
		// result.
		Intent picked = pickWorkers(pick.intent, "Carol Chen");
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertTrue(shows(add, "Carol Chen"));

		add.findViewById(R.id.btn_sure).performClick();
		// The toast is checked only once the add screen has finished.
		waitFor(add::isFinishing, 5000);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());

		((android.support.v4.view.ViewPager) joint.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Waits for the tab's own first load before refreshing it.
		waitFor(() -> titles("我的事项").size() > 0, 5000);
		// the list is not reloaded; a pull refreshes it
		((AppJoint.JointListFragment) fragment("我的事项")).onRefresh();
		waitFor(() -> titles("我的事项").contains("周五聚餐"), 5000);
	}

	/**
	 * Like tab, but it returns the fragment itself and does not need a view, so onRefresh can be
	 * called on it.
	 */
	private Fragment fragment(String title) {
		for (Fragment fragment : joint.getSupportFragmentManager().getFragments()) {
			if (fragment != null && title.equals(fragment.getArguments().getString("title"))) {
				return fragment;
			}
		}
		throw new AssertionError("no tab " + title);
	}
}
