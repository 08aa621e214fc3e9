package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.chat.ui.activity.ActSolviniaEdit;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaProfileChange;
import com.solvinia.host.Online;
import com.solvinia.market.ui.ActSolviniaSetting;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The settings' account actions against the server stand-in: joining a company with an invite
 * code, clearing all chats, and editing my profile.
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

	private static ActSolviniaSetting openSettings(ActSolviniaMain main) throws Exception {
		main.findViewById(R.id.tab_market).performClick();
		Online.run(500);
		main.findViewById(R.id.textview_person_center).performClick();
		return Online.next(main, ActSolviniaSetting.class);
	}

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
		assertTrue(UserSession.getInstance().getCorpsIds() == null || UserSession.getInstance().getCorpsIds().isEmpty());
		final ActSolviniaSetting settings = openSettings(main);

		enterInviteCode(settings, "NOSUCHCODE");
		assertTrue(Online.runUntil(5000, () -> settings.getString(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast())));

		enterInviteCode(settings, "ERIN2024");
		assertTrue(Online.runUntil(5000, () -> settings.getString(R.string.bind_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Collections.singletonList(1L), UserSession.getInstance().getCorpsIds());
	}

	/** Answers the activity the profile screen started last with the result. */
	private static void answer(ActSolviniaProfileChange profile, Intent result) {
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertNotNull(started);
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, result);
	}

	@Test
	public void editingMyProfileChangesItOnTheServer() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		final ActSolviniaSetting settings = openSettings(main);
		settings.findViewById(R.id.id_user_info).performClick();
		final ActSolviniaProfileChange profile = Online.next(settings, ActSolviniaProfileChange.class);
		assertTrue(Online.texts(profile), Online.runUntil(5000, () -> Online.shows(profile, "Alice Wang")));

		profile.findViewById(R.id.rl_nickname).performClick();
		Intent editing = shadowOf(profile).peekNextStartedActivity();
		ActSolviniaEdit edit = Online.next(profile, ActSolviniaEdit.class);
		((EditText) edit.findViewById(R.id.id_edit)).setText("Ali");
		edit.findViewById(R.id.id_confirm).performClick();
		shadowOf(profile).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Online.runUntil(5000, () -> "Ali".equals(server.getStore().userInfo(10001).path("nn").asText())));
		assertTrue(Online.texts(profile), Online.shows(profile, "Ali"));

		profile.findViewById(R.id.rl_gender).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(Online.runUntil(5000, () -> server.getStore().userInfo(10001).path("gd").asInt() == 0));
		assertTrue(Online.shows(profile, profile.getString(R.string.gender_male)));

		profile.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birthday.updateDate(1991, 4, 20);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Online.runUntil(5000, () -> "1991-05-20".equals(server.getStore().userInfo(10001).path("bd").asText())));

		// a picture from the gallery, cropped, becomes the avatar the server keeps
		profile.findViewById(R.id.rl_avatar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		answer(profile, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		answer(profile, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		assertTrue(Online.runUntil(5000, () -> !server.getStore().userInfo(10001).path("af").asText().isEmpty()));
		String avatar = server.getStore().userInfo(10001).path("af").asText();
		assertNotNull(avatar, server.getStore().getFile(avatar.substring(avatar.indexOf("avatar/"))));
	}
}
