/*
 * Walks the new-approval flow across four screens, building each with Robolectric from the intent
 * the previous one started and passing results back by hand. The form list is searched for the
 * template row, and the create screen's web form is posted through page() until it accepts an
 * approver. The bridge call then makes the screen finish with an action that the form list, and
 * after it the approvals screen, act on.
 */
package com.solvinia.oa.approve.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.page;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.huhoochat.R;
import com.solvinia.common.constants.ActResultAction;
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

/**
 * 审批's new-approval button: the form templates of the corp are listed by category; a template
 * opens its form page (mobile/create); once the page has sent the form and reported it through
 * the "pickPersonManager" bridge, the approvals screen shows my applications with the new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CreateApprovalTest {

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
	public void createAnApprovalFromAFormTemplate() throws Exception {
		ActSolviniaApproveMain approve = Robolectric.buildActivity(ActSolviniaApproveMain.class, office.openApp("审批")).setup().get();
		waitFor(() -> shows(approve, "Travel expenses"), 5000);
		approve.findViewById(R.id.btn_create_approve).performClick();
		Intent formsIntent = next(approve);
		assertEquals(FormListActivity.class.getName(), formsIntent.getComponent().getClassName());

		FormListActivity forms = Robolectric.buildActivity(FormListActivity.class, formsIntent).setup().get();
		waitFor(() -> shows(forms, "Business trip"), 5000);
		assertTrue(shows(forms, "行政"));
		assertTrue(shows(forms, "财务"));
		ExpandableListView list = (ExpandableListView) forms.findViewById(R.id.approveList_expandableLV);
		// Stays -1 until a visible child shows the template; a later match overwrites an earlier
		// one.
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "Business trip")) {
				// Converts the child index to an adapter position, e.g. child 3 with first visible
				// position 0 gives row 3.
				row = list.getFirstVisiblePosition() + i;
			}
		}
		// getChildAt needs the child index again, so the first visible position is subtracted
		// back; position and id are both given as row.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		Intent createIntent = next(forms);
		assertEquals(CreateNewApproveActivity.class.getName(), createIntent.getComponent().getClassName());

		CreateNewApproveActivity create = Robolectric.buildActivity(CreateNewApproveActivity.class, createIntent).setup().get();
		WebView web = (WebView) create.findViewById(R.id.approve_newForm_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL itself is the failure message, so a mismatch shows which parameters were sent.
		assertTrue(url, url.contains("mobile/create/?") && url.contains("template_id=12") && url.contains("worker_id=101"));
		assertTrue(page(url, null).contains("Business trip"));
		// A summary without an approver returns the page with 请选择审批人, asking for an approver, so
		// the next post adds approver=102.
		assertTrue(page(url, "summary=Visit+the+Hangzhou+office").contains("请选择审批人"));
		page(url, "summary=Visit+the+Hangzhou+office&approver=102");
		((JSCallBack) shadowOf(web).getJavascriptInterface("pickPersonManager")).onSubmitSuccess(1);
		// The callback's work is posted to the main looper; idling it lets the screen set its
		// result and finish.
		ShadowLooper.idleMainLooper();
		assertTrue(create.isFinishing());
		Intent created = shadowOf(create).getResultIntent();
		assertEquals(ActResultAction.show_myapply_and_refresh, created.getSerializableExtra("action"));

		// Results travel back one hop at a time. The form list finishes on the create result and
		// forwards its own code and intent to the approvals screen, which then lists the new
		// application beside the existing one.
		shadowOf(forms).receiveResult(createIntent, Activity.RESULT_OK, created);
		assertTrue(forms.isFinishing());
		shadowOf(approve).receiveResult(formsIntent, shadowOf(forms).getResultCode(), shadowOf(forms).getResultIntent());
		waitFor(() -> shows(approve, "Business trip"), 5000);
		assertTrue(shows(approve, "Overtime on Saturday"));
	}
}
