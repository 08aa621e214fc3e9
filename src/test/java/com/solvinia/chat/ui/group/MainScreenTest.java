/*
 * Logs in as the seeded account before each test, then builds the main activity from the intent
 * the login started. The tests cover the workbench tab, the settings exit, and a second
 * authentication of the same account from another socket. run() pumps started services and the
 * main looper for a fixed wall-clock period, so background results reach the screen. shows()
 * searches a view tree for a visible text, and openWorkbench and tapApp build on both to find and
 * tap a tile by its label. Teardown closes the socket, releases the database and stops the server.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.db.AuthSender;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Host;
import com.solvinia.market.ui.ActSolviniaSetting;
import com.solvinia.oa.approve.activity.ActSolviniaApproveMain;
import com.solvinia.stubserver.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

/**
 * After a login against the server stand-in: the main screen, its workbench, and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private StubServer server;
	private ActSolviniaMain main;

	@Before
	public void logIn() throws Exception {
		server = new StubServer();
		server.start();
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText("alice");
		((EditText) login.findViewById(R.id.id_et_password)).setText("alice123");
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		// Building from the started intent passes its extras to the main activity.
		main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/**
	 * Runs for the whole period rather than until a condition, sleeping 20 ms per round so other
	 * threads progress; run(3000) always takes about 3 seconds.
	 */
	private static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Robolectric records started services without running them, so Host runs them here.
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * A depth-first search for a shown TextView whose whole text equals text. isShown is false for
	 * a hidden view and all its descendants, so a hidden subtree returns false at once.
	 */
	private static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		// The match is exact: a label that only contains text does not count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The tab loads its content in the background, so three seconds are run before the grid is
	 * read.
	 */
	private AdapterView<?> openWorkbench() throws Exception {
		main.findViewById(R.id.tab_workbench).performClick();
		run(3000);
		return (AdapterView<?>) main.findViewById(R.id.gv_oa_drag);
	}

	private void tapApp(AdapterView<?> apps, String name) {
		// The item at adapter position i is looked up as child i, which holds only while the grid
		// shows its items from the first.
		for (int i = 0; i < apps.getCount(); i++) {
			if (shows(apps.getChildAt(i), name)) {
				// The position is also passed as the item id.
				apps.performItemClick(apps.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	@Test
	public void theWorkbenchShowsTheSyncedUserCompanyAppsAndNotices() throws Exception {
		AdapterView<?> apps = openWorkbench();
		// The decor view covers the whole window, so the user name, company name and notice are
		// found wherever they are laid out.
		View screen = main.getWindow().getDecorView();
		assertTrue(shows(screen, "Alice Wang"));
		assertTrue(shows(screen, "Solvinia Demo Co., Ltd."));
		assertTrue(shows(screen, "Welcome to the demo company"));
		assertTrue(shows(apps, "审批"));
		assertTrue(shows(apps, "公告"));

		tapApp(apps, "审批");
		Intent approve = shadowOf(main).getNextStartedActivity();
		assertEquals(ActSolviniaApproveMain.class.getName(), approve.getComponent().getClassName());
		// The approval screen receives the company id as a string extra.
		assertEquals("1", approve.getStringExtra("cid"));

		tapApp(apps, "会议室");
		// This tile gives a toast and starts no screen.
		assertEquals("该功能尚未开通", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tab_social).performClick();
		run(500);
		assertTrue(main.findViewById(R.id.listview).isShown());
		// no notice yet: the top bar shows no unread badge
		assertFalse(main.findViewById(R.id.topbar).findViewById(R.id.id_unread_count).isShown());
	}

	@Test
	public void exitInTheSettingsLogsOut() throws Exception {
		main.findViewById(R.id.tab_market).performClick();
		// Lets the market tab load before its person-center entry is tapped.
		run(1000);
		main.findViewById(R.id.textview_person_center).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(ActSolviniaSetting.class.getName(), settings.getComponent().getClassName());
		// Robolectric records started activities without creating them, so the settings activity
		// is built from the intent.
		ActSolviniaSetting setting = Robolectric.buildActivity(ActSolviniaSetting.class, settings).setup().get();
		setting.findViewById(R.id.id_exit).performClick();
		Intent next = Host.awaitNextActivity(setting, 5000);
		assertEquals(ActSolviniaLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertFalse(UserSession.getInstance().isAuthPass());
		assertFalse(UserSession.getInstance().isLoginPass());
		assertFalse(WebSocketManager.getInstance().isConnected());
		// After exit the saved tab index is 1; a missing value would read as -1.
		assertEquals(1, main.getSharedPreferences("currentTabIndex", 0).getInt("currentTabIndex", -1));
	}

	@Test
	public void loggingInElsewhereReturnsToTheLoginScreen() throws Exception {
		// Gives the app's own socket time to connect before the second one authenticates.
		run(1000);
		final boolean[] open = {false};
		// A second client to the app's main URL, with empty callbacks.
		WebSocketClient elsewhere = new WebSocketClient(new URI(AppConfig.getMainUrl())) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				open[0] = true;
			}

			@Override
			public void onMessage(String message) {
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		elsewhere.connectBlocking();
		// The auth packet AuthSender builds for the current session, sent over the second
		// connection.
		elsewhere.send(new AuthSender().buildAuthPacket().getPayload());
		// Gives the server time to reach the app's connection and the app time to react.
		run(2000);
		elsewhere.closeBlocking();

		// Started activities queue on the application. Entries are drained until the login
		// screen's start is found, and null means the queue ran out first.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && !ActSolviniaLogin.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no login screen", next);
		// The conflict toast ties the return to the login screen to the second authentication.
		assertEquals(main.getString(R.string.login_conflictNotification), ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.getInstance().isAuthPass());
		assertFalse(UserSession.getInstance().isLoginPass());
		assertEquals(1, main.getSharedPreferences("currentTabIndex", 0).getInt("currentTabIndex", -1));
	}
}
