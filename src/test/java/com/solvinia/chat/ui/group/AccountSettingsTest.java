/*
 * Drives the settings screens through real clicks against a StubServer, which each test starts and
 * closes, after logging in with a test account. Helpers walk from the main screen to settings and
 * the profile page, fill in dialogs, and hand results back to screens, because Robolectric records
 * started activities without running them. Checks look at toasts, dialogs and started intents on
 * the client side, and at the user record and files kept in the server's store. Waits go through
 * Online.runUntil because replies arrive asynchronously.
 */
package com.solvinia.chat.ui.group;

import static com.solvinia.oa.OfficeLogin1.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.SolviniaCustomerServiceInfo;
import com.solvinia.chat.ui.activity.ActParkJoinCorp;
import com.solvinia.chat.ui.activity.ActParkModifyPwd;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaEdit;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaProfileChange;
import com.solvinia.host.Host;
import com.solvinia.host.Online;
import com.solvinia.oa.institution.activity.ActSolviniaContactUs;
import com.solvinia.market.ui.ActSolviniaSetting;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The settings' account actions against the server stand-in: joining a company with an invite
 * code or from its pending invitations, editing my profile with its signature and password,
 * the update check and contacting the service desk.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	/**
	 * Reaches settings through the market tab and its person-center entry. The pause lets the tab
	 * lay out before the entry is clicked.
	 */
	private static ActSolviniaSetting openSettings(ActSolviniaMain main) throws Exception {
		main.findViewById(R.id.tab_market).performClick();
		Online.run(500);
		main.findViewById(R.id.textview_person_center).performClick();
		return Online.next(main, ActSolviniaSetting.class);
	}

	/**
	 * Opens the bind-company dialog, types the code and presses the positive button. The input is
	 * the focused view under the custom content area or, failing that, the first EditText found in
	 * the window.
	 */
	private static void enterInviteCode(ActSolviniaSetting settings, String code) {
		settings.findViewById(R.id.bindcompany).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(android.R.id.custom).findFocus();
		if (input == null) {
			input = findEdit(dialog.getWindow().getDecorView());
		}
		input.setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null when the tree
	 * holds none.
	 */
	static EditText findEdit(android.view.View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void joiningACompanyWithAnInviteCode() throws Exception {
		ActSolviniaMain main = Online.logIn("dave", "dave123");
		// The account starts with no company, so the single id 1 checked later can only come from
		// this bind.
		assertTrue(UserSession.getInstance().getCorpsIds() == null || UserSession.getInstance().getCorpsIds().isEmpty());
		final ActSolviniaSetting settings = openSettings(main);

		// An unknown code must end in the bind-fail toast before a valid one gives the success
		// toast.
		enterInviteCode(settings, "NOSUCHCODE");
		assertTrue(Online.runUntil(5000, () -> settings.getString(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast())));

		enterInviteCode(settings, "ERIN2024");
		assertTrue(Online.runUntil(5000, () -> settings.getString(R.string.bind_success).equals(ShadowToast.getTextOfLatestToast())));
		// The bind also updates the corps ids in the local session, not only on the server.
		assertEquals(Collections.singletonList(1L), UserSession.getInstance().getCorpsIds());
	}

	/**
	 * Continues from settings to the profile page through the user-info row.
	 */
	private static ActSolviniaProfileChange openProfile(ActSolviniaMain main) throws Exception {
		ActSolviniaSetting settings = openSettings(main);
		settings.findViewById(R.id.id_user_info).performClick();
		return Online.next(settings, ActSolviniaProfileChange.class);
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void pendingInvitationsAreShownOnJoiningACompany() throws Exception {
		Online.logIn("dave", "dave123");
		// The join screen is built directly rather than reached through settings. Its pending
		// invitations load after setup, hence the wait.
		ActParkJoinCorp join = Robolectric.buildActivity(ActParkJoinCorp.class).setup().get();
		assertTrue(Online.runUntil(5000, () -> Online.shows(join, "Solvinia Demo Co., Ltd.")));

		// Submitting with nothing typed must raise the expected toast.
		join.findViewById(R.id.btn_submit).performClick();
		assertEquals("邀请码不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSignatureIsEditedAndKeptByTheServer() throws Exception {
		ActSolviniaProfileChange profile = openProfile(Online.logIn("bob", "bob123"));
		// The current signature comes from the server, so it is awaited before the edit screen is
		// opened.
		assertTrue(Online.runUntil(5000, () -> Online.shows(profile, "Call me after 6")));
		profile.findViewById(R.id.rl_signature).performClick();
		ActSolviniaEdit edit = Online.next(profile, ActSolviniaEdit.class);
		EditText input = (EditText) edit.findViewById(R.id.id_edit);
		assertEquals("Call me after 6", input.getText().toString());

		// more than 50 characters are cut at 50, and the count left says 0
		input.setText(new String(new char[60]).replace('\0', 'x'));
		assertEquals(50, input.getText().length());
		assertTrue(Online.shows(edit, "0"));

		input.setText("Back on Monday");
		// The count left is 50 minus the text's length, so the 14 characters of "Back on Monday"
		// leave 36.
		assertTrue(Online.shows(edit, "36"));
		edit.findViewById(R.id.id_confirm).performClick();
		assertTrue(edit.isFinishing());
		// Robolectric does not deliver results by itself, so the edit screen's result code and
		// intent are handed to the profile screen by hand.
		shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Online.shows(profile, "Back on Monday"));
		// The server's record for user 10002 must hold the new text under si.
		assertTrue(Online.runUntil(5000, () -> "Back on Monday".equals(server.getStore().userInfo(10002).path("si").asText())));
	}

	@Test
	public void aChangedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		ActSolviniaProfileChange profile = openProfile(Online.logIn("carol", "carol123"));
		profile.findViewById(R.id.rl_modify_pwd).performClick();
		ActParkModifyPwd change = Online.next(profile, ActParkModifyPwd.class);
		// A wrong current password must be refused with a toast before the right one is tried.
		setText(change, R.id.id_et_password, "carol321");
		setText(change, R.id.et_new_password, "carol456");
		setText(change, R.id.et_new_password_again, "carol456");
		change.findViewById(R.id.btn_sub_order).performClick();
		assertEquals("当前密码输入不正确~", ShadowToast.getTextOfLatestToast());

		// a save is still inside its transaction while the logout closes the database
		CountDownLatch saving = new CountDownLatch(1);
		CountDownLatch loggedOut = new CountDownLatch(1);
		AtomicBoolean saved = new AtomicBoolean();
		// Runs on the database executor. It opens a transaction, signals that it holds it, and
		// blocks until the logout is done before committing.
		DatabaseHelper.execute(() -> {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			db.beginTransaction();
			try {
				saving.countDown();
				loggedOut.await();
				db.setTransactionSuccessful();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} finally {
				db.endTransaction();
			}
			saved.set(true);
		});
		// The correct password is sent only after the save holds its transaction, so the logout
		// runs while that transaction is still open.
		assertTrue(saving.await(5, TimeUnit.SECONDS));
		setText(change, R.id.id_et_password, "carol123");
		change.findViewById(R.id.btn_sub_order).performClick();
		Intent next = Host.awaitNextActivity(change, 5000);
		// The save is let go only after the login screen was started, which shows the logout
		// finished without waiting for the open transaction.
		loggedOut.countDown();
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(ActSolviniaLogin.class.getName(), next.getComponent().getClassName());

		// The login screen is built from the intent the logout started, and its account field
		// comes prefilled.
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class, next).setup().get();
		assertEquals("请输入新密码!", ShadowToast.getTextOfLatestToast());
		assertEquals("carol", ((TextView) login.findViewById(R.id.id_et_account)).getText().toString());
		setText(login, R.id.id_et_password, "carol456");
		login.findViewById(R.id.id_login).performClick();
		// Logging in with the new password must reach the main screen. The longer wait covers the
		// whole login exchange.
		assertEquals(ActSolviniaMain.class.getName(), Host.awaitNextActivity(login, 15000).getComponent().getClassName());
		// the save ended its transaction, so no connection was left holding the database's lock
		assertTrue(Online.runUntil(5000, saved::get));
	}

	@Test
	public void theUpdateCheckOffersOnlyANewerRelease() throws Exception {
		ActSolviniaSetting settings = openSettings(Online.logIn("alice", "alice123"));
		settings.findViewById(R.id.id_check_update).performClick();
		// The update check is asynchronous, so the offer dialog is polled for.
		assertTrue(Online.runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Faster sign-in"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.run(200);
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download URI is fetched through page, and its body must name version code 2.
		assertTrue(page(download.getData().toString(), null).contains("\"VersionCode\":\"2\""));

		// once that release is installed, it is the newest
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		settings.findViewById(R.id.id_check_update).performClick();
		assertTrue(Online.runUntil(5000, () -> settings.getString(R.string.version_is_new).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void contactUsListsTheServiceDeskAndOpensItsChat() throws Exception {
		ActSolviniaSetting settings = openSettings(Online.logIn("dave", "dave123"));
		// The ll_join_us row leads to the contact-us screen.
		settings.findViewById(R.id.ll_join_us).performClick();
		ActSolviniaContactUs contact = Online.next(settings, ActSolviniaContactUs.class);
		ListView list = (ListView) contact.findViewById(R.id.group_listViews);
		// the row can show before the servicer's user info is fetched; it is tapped once that is in
		assertTrue(Online.runUntil(5000, () -> Online.rowOf(list, "Helen (service desk)") >= 0
				&& ((SolviniaCustomerServiceInfo) list.getAdapter().getItem(Online.rowOf(list, "Helen (service desk)"))).getUserInfo() != null));
		Online.tapRow(list, "Helen (service desk)");
		ActSolviniaChat chat = Online.next(contact, ActSolviniaChat.class);
		// The chat opens with a conversation whose target is the service user, id 10100.
		assertEquals(10100, ((Conversation) chat.getIntent().getSerializableExtra("conversation")).getTargetId());
	}

	/** Answers the activity the profile screen started last with the result. */
	private static void answer(ActSolviniaProfileChange profile, Intent result) {
		// Each call takes the next started intent off Robolectric's queue, so successive calls
		// answer successive starts in order.
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertNotNull(started);
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, result);
	}

	@Test
	public void editingMyProfileChangesItOnTheServer() throws Exception {
		final ActSolviniaProfileChange profile = openProfile(Online.logIn("alice", "alice123"));
		// The name loads from the server and is awaited. On failure, the message lists every text
		// shown on the profile screen.
		assertTrue(Online.texts(profile), Online.runUntil(5000, () -> Online.shows(profile, "Alice Wang")));

		profile.findViewById(R.id.rl_nickname).performClick();
		// Peeking keeps the start intent for the result below while leaving it queued for
		// Online.next.
		Intent editing = shadowOf(profile).peekNextStartedActivity();
		ActSolviniaEdit edit = Online.next(profile, ActSolviniaEdit.class);
		// a one-line edit counts nothing down
		assertTrue(!edit.findViewById(R.id.id_edit_limit).isShown());
		((EditText) edit.findViewById(R.id.id_edit)).setText("Ali");
		edit.findViewById(R.id.id_confirm).performClick();
		shadowOf(profile).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The server's nn field must end up holding the new nickname.
		assertTrue(Online.runUntil(5000, () -> "Ali".equals(server.getStore().userInfo(10001).path("nn").asText())));
		assertTrue(Online.texts(profile), Online.shows(profile, "Ali"));

		profile.findViewById(R.id.rl_gender).performClick();
		// Item 0 of the gender dialog must set gd to 0 on the server and show the male label.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(Online.runUntil(5000, () -> server.getStore().userInfo(10001).path("gd").asInt() == 0));
		assertTrue(Online.shows(profile, profile.getString(R.string.gender_male)));

		profile.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the server must store 1991-05-20.
		birthday.updateDate(1991, 4, 20);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Online.runUntil(5000, () -> "1991-05-20".equals(server.getStore().userInfo(10001).path("bd").asText())));

		// a picture from the gallery, cropped, becomes the avatar the server keeps
		profile.findViewById(R.id.rl_avatar).performClick();
		// The first answer returns a picked image URI, and the second returns a cropped 20 by 20
		// bitmap in the data extra.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		answer(profile, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		answer(profile, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// af stays empty until the upload is done, so it is polled until it is set.
		assertTrue(Online.runUntil(5000, () -> !server.getStore().userInfo(10001).path("af").asText().isEmpty()));
		String avatar = server.getStore().userInfo(10001).path("af").asText();
		// The stored avatar path is cut from its avatar/ segment on to look the file up in the
		// server's store, and the full path is the failure message.
		assertNotNull(avatar, server.getStore().getFile(avatar.substring(avatar.indexOf("avatar/"))));
	}
}
