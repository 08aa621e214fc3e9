/*
 * Covers the search screens reached from the approvals screen's search button; which one opens
 * depends on the tab chosen: ActSolviniaApproveSearch on my approvals, ActSolviniaApplySearch on
 * my applications. Each search goes through search(), which fills the box and fires the keyboard's
 * search action. Beyond matching, the tests check the cancel result and that approving a found
 * item removes it once the detail's result is delivered. They also check that closing either
 * screen at once throws on no thread, and they cover the in-place filter of the applications tab.
 */
package com.solvinia.oa.approve.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.page;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static com.solvinia.oa.OfficeLogin1.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;
import com.solvinia.oa.approve.util.JSCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 审批's search button: on my approvals it searches the to-do list by title and by proposer; on
 * my applications it searches those in approval. An empty search only toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ApprovalSearchTest {

	private final OfficeLogin1 office = new OfficeLogin1();
	private ActSolviniaApproveMain approve;

	@Before
	public void openApprovals() throws Exception {
		office.logIn();
		approve = Robolectric.buildActivity(ActSolviniaApproveMain.class, office.openApp("审批")).setup().get();
		// Every test starts from a loaded to-do list, so later waits measure only the search
		// itself.
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Calling onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search
	 * key, so no button is needed.
	 */
	private static void search(Activity screen, String text) {
		EditText box = (EditText) screen.findViewById(R.id.search_edittext);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchMyApprovalsByTitleAndByProposer() throws Exception {
		approve.findViewById(R.id.btn_approve_search).performClick();
		Intent intent = next(approve);
		assertEquals(ActSolviniaApproveSearch.class.getName(), intent.getComponent().getClassName());
		ActSolviniaApproveSearch screen = Robolectric.buildActivity(ActSolviniaApproveSearch.class, intent).setup().get();

		// A single space is treated like empty input: it gets the same toast as the empty string
		// in searchMyApplications.
		search(screen, " ");
		waitForToast("搜索内容不能为空!");

		search(screen, "Leave");
		waitFor(() -> shows(screen, "Leave request"), 5000);
		assertFalse(shows(screen, "Travel expenses"));

		// "Bob" matches no title; it finds Travel expenses through its proposer, Bob Li, and drops
		// Leave request.
		search(screen, "Bob");
		waitFor(() -> shows(screen, "Travel expenses"), 5000);
		assertFalse(shows(screen, "Leave request"));

		screen.findViewById(R.id.tv_search_cancel).performClick();
		Intent back = next(screen);
		assertEquals(ActSolviniaApproveMain.class.getName(), back.getComponent().getClassName());
		// Cancel sends the main screen back an intent carrying the delete-list-item extra.
		assertTrue(back.hasExtra(ApproveSearchFragment3.EXTRA_DELETE_LIST_ITEM));
	}

	@Test
	public void approvingAnApprovalFoundByProposerDropsItFromTheResults() throws Exception {
		approve.findViewById(R.id.btn_approve_search).performClick();
		Intent intent = next(approve);
		ActSolviniaApproveSearch screen = Robolectric.buildActivity(ActSolviniaApproveSearch.class, intent).setup().get();

		search(screen, "Leave");
		waitFor(() -> shows(screen, "Leave request"), 5000);
		search(screen, "Bob");
		waitFor(() -> shows(screen, "Travel expenses"), 5000);

		// lv_proposer holds the results by proposer; its first row is Travel expenses from the
		// "Bob" search.
		ListView byProposer = (ListView) screen.findViewById(R.id.lv_proposer);
		byProposer.performItemClick(byProposer.getChildAt(0), 0, 0);
		Intent detailIntent = next(screen);
		assertEquals(Approve_Detail_Activity.class.getName(), detailIntent.getComponent().getClassName());
		Approve_Detail_Activity detail = Robolectric.buildActivity(Approve_Detail_Activity.class, detailIntent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.approveDetail_form_webView);
		// Posts the detail form with result=1 and an opinion, then calls the bridge the way the
		// page's script would after its submit.
		page(shadowOf(web).getLastLoadedUrl(), "result=1&opinion=OK");
		((JSCallBack) shadowOf(web).getJavascriptInterface("pickPersonManager")).onSubmitSuccess(1);
		// Runs the work the callback posted on the main looper, after which the detail has set
		// RESULT_OK.
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// These activities are built separately, so the detail's result is handed to the search
		// screen by hand; only then does the row leave the results.
		shadowOf(screen).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> !shows(screen, "Travel expenses"), 5000);
	}

	@Test
	public void leavingEitherSearchAtOnceLeavesNoCrashBehind() throws Exception {
		List<String> crashes = Collections.synchronizedList(new ArrayList<String>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception escaping a thread is recorded with the thread name instead of ending the
		// run. The old handler is restored in finally so other tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(thread.getName() + ": " + e));
		try {
			// each search is left before its keyboard is due, a second after it opened
			approve.findViewById(R.id.btn_approve_search).performClick();
			// Setup, then pause, stop and destroy, runs the screen's whole lifecycle at once, so
			// the keyboard step due a second later meets a destroyed screen.
			Robolectric.buildActivity(ActSolviniaApproveSearch.class, next(approve)).setup().pause().stop().destroy();
			approve.findViewById(R.id.rb_my_apply).performClick();
			waitFor(() -> shows(approve, "Overtime on Saturday"), 5000);
			approve.findViewById(R.id.btn_approve_search).performClick();
			Robolectric.buildActivity(ActSolviniaApplySearch.class, next(approve)).setup().pause().stop().destroy();
			// The deadline is fixed once, then waited past: two seconds outlast the one-second
			// keyboard delay, giving any crash time to be recorded.
			long later = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > later, 5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list makes a failure print every recorded crash.
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void searchMyApplications() throws Exception {
		approve.findViewById(R.id.rb_my_apply).performClick();
		waitFor(() -> shows(approve, "Overtime on Saturday"), 5000);
		approve.findViewById(R.id.btn_approve_search).performClick();
		Intent intent = next(approve);
		assertEquals(ActSolviniaApplySearch.class.getName(), intent.getComponent().getClassName());
		ActSolviniaApplySearch screen = Robolectric.buildActivity(ActSolviniaApplySearch.class, intent).setup().get();

		search(screen, "");
		waitForToast("搜索内容不能为空!");

		search(screen, "Overtime");
		waitFor(() -> shows(screen, "Overtime on Saturday"), 5000);

		search(screen, "Leave");
		waitForToast("Oa approve search no result");
		assertFalse(shows(screen, "Overtime on Saturday"));
	}

	@Test
	public void searchingTheApplicationsListFiltersItByTitle() throws Exception {
		approve.findViewById(R.id.rb_my_apply).performClick();
		waitFor(() -> shows(approve, "Overtime on Saturday"), 5000);
		// The tab fragment is nested: the main fragment sits in id_framework and holds
		// ApproveTabFragment in its own child manager under approve_frag_container.
		Fragment main = approve.getSupportFragmentManager().findFragmentById(R.id.id_framework);
		ApproveTabFragment applications = (ApproveTabFragment) main.getChildFragmentManager().findFragmentById(R.id.approve_frag_container);

		// Calls the filter directly; "Leave" does not match Overtime on Saturday, so that row must
		// disappear.
		applications.searchApprovals("Leave");
		waitFor(() -> !shows(approve, "Overtime on Saturday"), 5000);
	}
}
