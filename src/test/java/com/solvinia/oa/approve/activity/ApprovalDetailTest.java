/*
 * Logs alice in through OfficeLogin1 before each test and stops the server after it. The approval
 * main screen is built from the intent of the 审批 tile, and a row is found by its shown text: first
 * the ListView that shows the text, then the row within it. Instead of rendering the form, the
 * test GETs and POSTs the page over HTTP, calls the JSCallBack as the page's script would, and
 * feeds the detail's result back to the main screen by hand. Other tests check the detail with
 * missing extras and the view page of one's own application.
 */
package com.solvinia.oa.approve.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.page;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.oa.OfficeLogin1;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.util.JSCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A row of 审批's to-do list opens its form page (mobile/approve with the process and task);
 * once the page has sent the decision and reported it through the "pickPersonManager" bridge,
 * the detail closes, the list drops the row, and the approval is among those I handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ApprovalDetailTest {

	private final OfficeLogin1 office = new OfficeLogin1();

	@Before
	public void logIn() throws Exception {
		office.logIn();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Depth first, so the outermost ListView whose shown subtree contains the text is returned;
	 * null when none does.
	 */
	private static ListView listShowing(View view, String text) {
		if (view instanceof ListView && shows(view, text)) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listShowing(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an adapter position, the child index plus the first visible position, or -1 when no
	 * attached row shows the text; for example first visible 3 and child 2 give 5, and callers
	 * subtract 3 again to get the child for performItemClick.
	 */
	private static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	@Test
	public void approvingAToDoApprovalMovesItToDone() throws Exception {
		ActSolviniaApproveMain approve = Robolectric.buildActivity(ActSolviniaApproveMain.class, office.openApp("审批")).setup().get();
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
		ListView list = listShowing(approve.getWindow().getDecorView(), "Travel expenses");
		int row = rowOf(list, "Travel expenses");
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		Intent intent = next(approve);
		assertEquals(Approve_Detail_Activity.class.getName(), intent.getComponent().getClassName());
		// A row from the to-do list hands its tab title to the detail.
		assertEquals("待办", intent.getStringExtra("parent_title"));

		Approve_Detail_Activity detail = Robolectric.buildActivity(Approve_Detail_Activity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.approveDetail_form_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("mobile/approve/?"));
		// The form URL carries the row's form, process and task, and worker 101, alice's id.
		assertTrue(url, url.contains("form_list_id=2") && url.contains("process_id=9002") && url.contains("task_id=7002")
				&& url.contains("worker_id=101"));

		// The GET must return a form with a result field; the POST sends result 1 with an opinion,
		// as the page would.
		assertTrue(page(url, null).contains("name=\"result\""));
		page(url, "result=1&opinion=OK");
		// the page's script, once the form is sent: pickPersonManager.onSubmitSuccess(1)
		((JSCallBack) shadowOf(web).getJavascriptInterface("pickPersonManager")).onSubmitSuccess(1);
		// Lets any work the callback posted to the main looper run before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(detail.isFinishing());
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(ActResultAction.remove, result.getSerializableExtra("action"));

		// Hands the detail's RESULT_OK and remove action to the main screen as its activity
		// result; the row must then vanish while the other to-do row stays.
		shadowOf(approve).receiveResult(intent, Activity.RESULT_OK, result);
		waitFor(() -> rowOf(list, "Travel expenses") < 0, 5000);
		assertTrue(rowOf(list, "Leave request") >= 0);

		// opened again: no longer waiting for me, but handled by me, agreed
		ActSolviniaApproveMain again = Robolectric.buildActivity(ActSolviniaApproveMain.class, office.openApp("审批")).setup().get();
		// Opened anew, the to-do tab counts one and no longer lists the handled approval.
		waitFor(() -> shows(again, "待办(1)") && shows(again, "Leave request"), 5000);
		assertTrue(rowOf(listShowing(again.getWindow().getDecorView(), "Leave request"), "Travel expenses") < 0);
		((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> shows(again, "Travel expenses"), 5000);
		ListView done = listShowing(again.getWindow().getDecorView(), "Travel expenses");
		assertTrue(shows(done.getChildAt(rowOf(done, "Travel expenses") - done.getFirstVisiblePosition()), "同意"));
	}

	@Test
	public void withoutItsItemTheDetailClosesAndWithoutATitleItStaysOpen() throws Exception {
		// Without the "item" extra the detail finishes during setup; with an empty bean but no
		// "parent_title" it stays open.
		Intent noItem = new Intent(RuntimeEnvironment.getApplication(), Approve_Detail_Activity.class);
		noItem.putExtra("parent_title", "待办");
		assertTrue(Robolectric.buildActivity(Approve_Detail_Activity.class, noItem).setup().get().isFinishing());

		Intent noTitle = new Intent(RuntimeEnvironment.getApplication(), Approve_Detail_Activity.class);
		noTitle.putExtra("item", new ApproveListItemUIBean());
		assertFalse(Robolectric.buildActivity(Approve_Detail_Activity.class, noTitle).setup().get().isFinishing());
	}

	@Test
	public void myApplicationOpensItsViewPage() throws Exception {
		ActSolviniaApproveMain approve = Robolectric.buildActivity(ActSolviniaApproveMain.class, office.openApp("审批")).setup().get();
		// The my-apply tab lists alice's own applications; one opens the mobile/view page for its
		// form and process, with no task in the URL.
		approve.findViewById(R.id.rb_my_apply).performClick();
		waitFor(() -> shows(approve, "Overtime on Saturday"), 5000);
		ListView list = listShowing(approve.getWindow().getDecorView(), "Overtime on Saturday");
		int row = rowOf(list, "Overtime on Saturday");
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		Intent intent = next(approve);
		assertEquals(Approve_Detail_Activity.class.getName(), intent.getComponent().getClassName());
		Approve_Detail_Activity detail = Robolectric.buildActivity(Approve_Detail_Activity.class, intent).setup().get();
		String url = shadowOf((WebView) detail.findViewById(R.id.approveDetail_form_webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("mobile/view/?"));
		assertTrue(url, url.contains("form_list_id=4") && url.contains("process_id=9004"));
		assertFalse(url, url.contains("task_id"));
	}
}
