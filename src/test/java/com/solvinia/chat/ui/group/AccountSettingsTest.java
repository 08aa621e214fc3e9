package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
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
 * code, and clearing all chats.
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
}
