/*
 * Checks the login activity's form against a StubServer started for each test. A right password
 * must start the main screen and leave an authenticated session. A malformed form must give the
 * matching toast, and a wrong password the auth-failed toast, with no activity started in either
 * case. logIn builds a fresh activity, fills both fields and taps the button. Each test then uses
 * Host.awaitNextActivity to see which activity, if any, followed.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Host;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// Close code 1000 is the WebSocket normal-closure code.
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	private static ActSolviniaLogin logIn(String account, String password) {
		// A new activity on every call, so each row of the form test starts from an empty form.
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText(account);
		((EditText) login.findViewById(R.id.id_et_password)).setText(password);
		login.findViewById(R.id.id_login).performClick();
		return login;
	}

	@Test
	public void aRightPasswordOpensTheMainScreen() throws Exception {
		ActSolviniaLogin login = logIn("alice", "alice123");
		Intent next = Host.awaitNextActivity(login, 15000);
		assertNotNull("no main screen", next);
		assertEquals(ActSolviniaMain.class.getName(), next.getComponent().getClassName());
		// The session must be authenticated and carry a nonzero user id.
		assertTrue(UserSession.getInstance().isAuthPass());
		assertTrue(UserSession.getInstance().getUserId() != 0);

		// a later start, with the login still valid, goes straight to the main screen
		UserSession.setInstance(new UserSession(), login);
		// A new UserSession object was set just above, so going straight to the main screen must
		// come from login state kept outside the old session object.
		ActSolviniaLogin later = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		assertTrue(later.isFinishing());
		assertEquals(ActSolviniaMain.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
		// Each row holds account, password and the resource name of the expected toast. Passwords
		// of 5 and 17 characters are both refused as illegal.
		String[][] refused = {{"", "alice123", "hint_et_account"}, {"alice", "", "hint_et_password"},
				{"alice", "12345", "et_password_illegal"}, {"alice", "12345678901234567", "et_password_illegal"}};
		for (String[] form : refused) {
			ActSolviniaLogin login = logIn(form[0], form[1]);
			// The resource name is resolved at run time with getIdentifier, so the table can name
			// strings as text.
			assertEquals(login.getString(login.getResources().getIdentifier(form[2], "string", login.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			// A refused form must start nothing; 300 ms is the window checked.
			assertEquals(null, Host.awaitNextActivity(login, 300));
		}
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		ActSolviniaLogin login = logIn("alice", "wrong123");
		// Three seconds for the server's answer, during which no main screen may start.
		assertEquals(null, Host.awaitNextActivity(login, 3000));
		assertFalse(UserSession.getInstance().isAuthPass());
		assertEquals(login.getString(R.string.authFailed), ShadowToast.getTextOfLatestToast());
	}
}
