/*
 * Drives the 成本 approval flow under Robolectric. Each test logs in through an OfficeLogin2 before
 * it runs and opens the cost list activity through openList. Most tests then go through openToDo,
 * which finds a to-do row by its title, clicks it and builds the ApprovalTabContainer from the
 * intent that click started. The list controller is kept in the list field so that stop can tear
 * it down before the login stops, which is why every test reaches openList. The handler tests pick
 * an action in the 处理 popup, build AppApprovalHandler from the started intent and press its 提交
 * button through submit. budget instead builds a project budget form straight from a JSON string
 * read by Jackson.
 */
package com.solvinia.oa.costcontrol.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static com.solvinia.oa.OfficeLogin1.waitForDialog;
import static com.solvinia.oa.OfficeLogin1.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.costcontrol.table.BudgetTableZero;
import com.solvinia.oa.costcontrol.util.ProjectBudgetForm;
import com.solvinia.oa.costcontrol.view.ApprovalTabContainer;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/**
 * 成本 past its lists: a to-do row opens in its tab container, whose tabs show the form and its
 * opinions, and whose 处理 hands the form on to the picked approver.
 */
@RunWith(RobolectricTestRunner.class)
public class CostApprovalHandleTest {

	private final OfficeLogin2 office = new OfficeLogin2();
	/**
	 * Set by openList, which every test reaches; stop destroys only the controller it holds last.
	 */
	private ActivityController<AppApproval> list;

	@Before
	public void logIn() throws Exception {
		office.logIn();
	}

	@After
	public void stop() throws Exception {
		// The list activity goes through pause, stop and destroy before the login is stopped.
		list.pause().stop().destroy();
		office.stop();
	}

	@Test
	public void theTabsShowTheFormItsAttachmentAndItsOpinions() throws Exception {
		ApprovalTabContainer container = openToDo("项目报销");
		// The form's project text appearing is taken as the sign that the tab container has loaded
		// the form; waitFor is given 5000 as its limit.
		waitFor(() -> shows(container, "新品发布会"), 5000);
		assertTrue(shows(container, "差旅费-交通住宿"));
		assertTrue(shows(container, "机票"));
		assertTrue(shows(container, "2800.00"));
		assertTrue(shows(container, "附件(1)"));
		// The single button of the bottom bar must carry the 处理 label for this to-do form.
		assertTrue(shows(container.findViewById(R.id.joint_single), "处理"));

		// with a storage card, 附件 saves the file and opens it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// joint_middle is the attachment tab; it only lists files once external storage reads as
		// mounted, as set just above.
		container.findViewById(R.id.joint_middle).performClick();
		waitFor(() -> shows(container, "发票清单.txt"), 5000);
		// The file list lives in the container's current activity, not in the container's own view
		// tree.
		ListView files = (ListView) container.getCurrentActivity().findViewById(R.id.lv_joint_attach);
		// Clicking the first file saves it and starts a viewing intent, whose data carries the
		// saved file's path.
		files.performItemClick(files.getChildAt(0), 0, 0);
		Intent open = next(container);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The saved bytes are read back as UTF-8 and must match the attachment exactly, newlines
		// included.
		assertEquals("机票 1800 元\n酒店 1200 元\n", new String(Files.readAllBytes(Paths.get(open.getData().getPath())), "UTF-8"));

		// joint_right switches to the opinions tab; the form's project text disappearing shows
		// that the tab replaced the form rather than stacking on it.
		container.findViewById(R.id.joint_right).performClick();
		waitFor(() -> shows(container, "请审批五月差旅费用"), 5000);
		assertTrue(shows(container, "[Research and Development]Carol Chen"));
		assertFalse(shows(container, "新品发布会"));
	}

	@Test
	public void theFormOpensWhereTheDecimalSeparatorIsAComma() throws Exception {
		// Locale.setDefault is JVM-wide, so the old default is saved here and restored in finally,
		// keeping later tests in the run off the German locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ApprovalTabContainer container = openToDo("项目报销");
			waitFor(() -> shows(container, "新品发布会"), 5000);
			// Under Locale.GERMANY a default-locale format would write 2800,00, so the assertion
			// requires the total to read 2800.00 regardless of the comma separator.
			assertTrue(shows(container.getCurrentActivity().findViewById(R.id.reimbersement_textView_overall), "2800.00"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void anAmountRetypedFromItsDecimalPointCountsInTheTotal() throws Exception {
		ApprovalTabContainer container = openToDo("项目报销");
		waitFor(() -> shows(container, "新品发布会"), 5000);
		// the 机票 row, 1800.00 of the 2800.00
		EditText amount = (EditText) container.getCurrentActivity().findViewById(R.id.reimbersement_textView_replyItemName);
		// setText(".") followed by append("5") leaves ".5", an amount typed starting from its
		// decimal point, which has to count as 0.5.
		amount.setText(".");
		amount.append("5");
		// The total drops the row's old 1800.00 and adds 0.50: 2800.00 - 1800.00 + 0.50 = 1000.50.
		assertTrue(shows(container.getCurrentActivity().findViewById(R.id.reimbersement_textView_overall), "1000.50"));
	}

	@Test
	public void sendingBackAsksForTheEarlierWorkersOffTheScreensThread() throws Exception {
		ApprovalTabContainer container = openToDo("项目报销");
		waitFor(() -> shows(container, "新品发布会"), 5000);
		((AppApprovalDetails) container.getCurrentActivity()).iBApproval_Back_Click(null);
		// the tap returns before the server answers; the handler opens once it has
		assertNull(shadowOf(container).getNextStartedActivity());
		// The intent started once the earlier workers arrive carries opinion 2; the assertNull
		// just above shows that nothing had started when the click method returned.
		assertEquals(2, next(container).getIntExtra("opinion", -1));
	}

	@Test
	public void anIncomeRealAmountEditedMovesTheRealIncomeTotalAndBalance() throws Exception {
		// The income real amount is built as 800 and then overwritten by the edit below.
		LinearLayout layout = budget("800");
		((EditText) layout.findViewById(R.id.in_item_list).findViewById(R.id.item_three_real_et)).setText("900");
		// Real income follows the edit to 900.00.
		assertEquals("900.00", ((TextView) layout.findViewById(R.id.budgetDetail_textView_overallIncome)).getText().toString());
		// The balance 600.00 is 900 less the expense's real 300, and 66.67% is 600 of 900 rounded
		// to two places.
		assertEquals("600.00    66.67%", ((TextView) layout.findViewById(R.id.budgetDetail_textView_overall)).getText().toString());
	}

	@Test
	public void aBudgetWhoseIncomeRealAmountIsNotSetYetOpens() throws Exception {
		// An empty sy_real_quota must not stop the form from opening; both the row's real amount
		// and the income total then read 0.00.
		LinearLayout layout = budget("");
		assertEquals("0.00", ((TextView) layout.findViewById(R.id.in_item_list).findViewById(R.id.item_three_real_et)).getText().toString());
		assertEquals("0.00", ((TextView) layout.findViewById(R.id.budgetDetail_textView_overallIncome)).getText().toString());
	}

	@Test
	public void handlingHandsTheFormToThePickedApprover() throws Exception {
		ApprovalTabContainer container = openToDo("项目报销");
		waitFor(() -> shows(container, "新品发布会"), 5000);
		// Opens the 处理 popup; the application's latest popup window holds the choices, here
		// handle_agree_next to pass the form on.
		container.findViewById(R.id.joint_single).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.handle_agree_next).performClick();
		Intent handling = next(container);
		assertEquals(AppApprovalHandler.class.getName(), handling.getComponent().getClassName());
		// The handler activity is built by hand from the started intent, because Robolectric
		// records started activities without launching them.
		AppApprovalHandler handler = Robolectric.buildActivity(AppApprovalHandler.class, handling).setup().get();

		// without an approver nothing is sent
		submit(handler);
		// Submitting with no approver raises this dialog, and nothing is sent; it is dismissed so
		// that the next submit is not hidden behind it.
		waitForDialog("审批人不能为空！").dismiss();

		handler.findViewById(R.id.iBapp_handler_add_spr).performClick();
		Intent pick = next(handler);
		// The picker's result is fed back as if it had returned RESULT_OK with Bob Li chosen;
		// pickWorkers builds that result from the pick intent.
		shadowOf(handler).receiveResult(pick, Activity.RESULT_OK, OfficeLogin2.pickWorkers(pick, "Bob Li"));
		assertTrue(shows(handler, "Bob Li"));
		submit(handler);
		// After the success toast, the handler starts the list activity again.
		waitForToast("处理成功");
		assertEquals(AppApproval.class.getName(), next(handler).getComponent().getClassName());

		// the list, loaded again, no longer holds the form
		list.pause().stop().destroy();
		openList();
		// The latest dialog is waited on to close before the rows are read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		// The handed-on form has left this user's to-do list.
		assertFalse(shows(list.get(), "项目报销"));
		// It now shows in the handled-by-me tab instead.
		list.get().findViewById(R.id.iBapp_app_done).performClick();
		waitFor(() -> shows(list.get(), "项目报销"), 5000);

		// alice logs out with the list open; bob, next in the same run, sees his own to-do and ends
		// both its forms, one 处理 after the other
		office.logOut();
		office.logIn("bob", "bob123");
		agreeAndEnd("项目借款", "六月行业展会");
		agreeAndEnd("项目报销", "新品发布会");
	}

	@Test
	public void aFormOfMineThatWasTurnedDownShowsAsNotAgreed() throws Exception {
		// bob, its approver, turns down alice's 项目借款
		office.logOut();
		office.logIn("bob", "bob123");
		ApprovalTabContainer container = openToDo("项目借款");
		waitFor(() -> shows(container, "六月行业展会"), 5000);
		container.findViewById(R.id.joint_single).performClick();
		// handle_dissagree picks the turn-down action from the 处理 popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.handle_dissagree).performClick();
		AppApprovalHandler handler = Robolectric.buildActivity(AppApprovalHandler.class, next(container)).setup().get();
		// A single submit sends the turn-down with no approver picked and returns to the list.
		submit(handler);
		assertEquals(AppApproval.class.getName(), next(handler).getComponent().getClassName());

		// alice opens it from her own forms
		list.pause().stop().destroy();
		// Back to the login that logIn() makes by default, the form's owner.
		office.logOut();
		office.logIn();
		openList();
		AppApproval approval = list.get();
		// The latest dialog is waited on to close, as after the other list loads in these tests.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		approval.findViewById(R.id.iBapp_app_mine).performClick();
		ListView rows = (ListView) approval.findViewById(R.id.app_app_listViews);
		waitFor(() -> rowOf(rows, "项目借款") >= 0, 5000);
		int i = rowOf(rows, "项目借款");
		// Adapter position i becomes a child index by subtracting the first visible position,
		// since a ListView keeps child views only for rows on screen.
		rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
		ApprovalTabContainer mine = Robolectric.buildActivity(ApprovalTabContainer.class, next(approval)).setup().get();
		// The owner's detail shows the approver's 不同意 in the user field.
		assertEquals("不同意", ((TextView) mine.getCurrentActivity().findViewById(R.id.tVapproval_detail_user)).getText().toString());
	}

	private void openList() throws Exception {
		// office.openApp("成本") returns the intent the workbench tile starts; setup runs create,
		// start and resume, and the controller is kept for stop.
		list = Robolectric.buildActivity(AppApproval.class, office.openApp("成本")).setup();
	}

	/** Opens 成本 from its tile and the to-do row with the title, in its tab container. */
	private ApprovalTabContainer openToDo(String title) throws Exception {
		openList();
		AppApproval approval = list.get();
		ListView rows = (ListView) approval.findViewById(R.id.app_app_listViews);
		// Rows arrive from the server asynchronously, so the title is polled for before its
		// position is used.
		waitFor(() -> rowOf(rows, title) >= 0, 5000);
		int i = rowOf(rows, title);
		rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
		// next(approval) is the intent that the row click started.
		return Robolectric.buildActivity(ApprovalTabContainer.class, next(approval)).setup().get();
	}

	/** A budget form built as 成本 builds it: income planned 1000 with the real amount given, expense real 300. */
	private LinearLayout budget(String incomeReal) throws Exception {
		// Jackson maps the JSON onto BudgetTableZero; incomeReal is pasted into the JSON text as
		// is, so it must hold no quote or backslash, and "" gives an empty sy_real_quota.
		BudgetTableZero form = new ObjectMapper().readValue("{\"ext\": {\"fl_wid\": \"103\", \"detail\": {"
				+ "\"in\": [{\"sye_id\": \"1\", \"sy_plan_quota\": \"1000\", \"sy_real_quota\": \"" + incomeReal + "\"}],"
				+ "\"out\": [{\"finance_id\": \"9\", \"children\": [{\"sye_id\": \"2\", \"sy_plan_quota\": \"500\", \"sy_real_quota\": \"300\"}]}]}}}",
				BudgetTableZero.class);
		// The list activity serves here only as the context that inflates the layout and is handed
		// to the form.
		openList();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(list.get()).inflate(R.layout.oa_view_cost_form_budget, null);
		// The constructor fills the inflated layout, and the tests read only those views, so the
		// instance is not kept.
		new ProjectBudgetForm(list.get(), layout, form);
		return layout;
	}

	/** The position of the list's row with the title, or -1. */
	private static int rowOf(ListView rows, String title) {
		for (int i = 0; i < rows.getCount(); i++) {
			// Only Map items whose "title" equals the title count, and the first match wins; any
			// other item is skipped.
			if (rows.getItemAtPosition(i) instanceof Map && title.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("title"))) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the to-do row with the title and, once its form shows the text, ends it with 同意; the handler goes back to the list. */
	private void agreeAndEnd(String title, String shown) throws Exception {
		ApprovalTabContainer container = openToDo(title);
		waitFor(() -> shows(container, shown), 5000);
		container.findViewById(R.id.joint_single).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.handle_agree_end).performClick();
		AppApprovalHandler handler = Robolectric.buildActivity(AppApprovalHandler.class, next(container)).setup().get();
		submit(handler);
		assertEquals(AppApproval.class.getName(), next(handler).getComponent().getClassName());
	}

	/** Taps the handler's 提交 button. */
	private static void submit(AppApprovalHandler handler) {
		// getTouchables walks the whole window; every Button labelled 提交 is clicked, and if none
		// is found nothing happens.
		for (View view : handler.getWindow().getDecorView().getTouchables()) {
			if (view instanceof Button && "提交".equals(((Button) view).getText().toString())) {
				view.performClick();
			}
		}
	}
}
