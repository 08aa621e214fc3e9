package com.solvinia.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.host.Host;
import com.solvinia.market.ui.ActSolviniaSetting;
import com.solvinia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * For the office apps' tests: alice (or another seeded user) logs in against the server stand-in,
 * and an app is opened from its tile on the workbench, as a user does.
 */
public class OfficeLogin2 {

	private StubServer server;
	public ActSolviniaMain main;

	public void logIn() throws Exception {
		logIn("alice", "alice123");
	}

	/** Logs in; the stand-in is started for the first login and keeps its data for the next. */
	public void logIn(String account, String password) throws Exception {
		// other test runs on this machine may hold the ports for a while
		for (long end = System.currentTimeMillis() + 120000; server == null; ) {
			server = new StubServer();
			try {
				server.start();
			} catch (java.io.IOException e) {
				server.stop();
				server = null;
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText(account);
		((EditText) login.findViewById(R.id.id_et_password)).setText(password);
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
	}

	/** Exits in the settings (person center of the market tab), as a user logs out. */
	public void logOut() throws Exception {
		main.findViewById(R.id.tab_market).performClick();
		run(1000);
		main.findViewById(R.id.textview_person_center).performClick();
		ActSolviniaSetting setting = Robolectric.buildActivity(ActSolviniaSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.id_exit).performClick();
		next(setting);
	}

	public void stop() throws Exception {
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/** Taps the app's tile on the workbench and returns the screen it starts. */
	public Intent openApp(String name) throws Exception {
		main.findViewById(R.id.tab_workbench).performClick();
		waitFor(() -> find((AdapterView<?>) main.findViewById(R.id.gv_oa_drag), name) >= 0, 5000);
		AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.gv_oa_drag);
		int i = find(apps, name);
		apps.performItemClick(apps.getChildAt(i), i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	private static int find(AdapterView<?> apps, String name) {
		for (int i = 0; apps != null && i < apps.getChildCount(); i++) {
			if (shows(apps.getChildAt(i), name)) {
				return i;
			}
		}
		return -1;
	}

	public static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		for (long end = System.currentTimeMillis() + Host.patience(timeoutMillis); !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the activity to start another one. */
	public static Intent next(Activity activity) throws Exception {
		Intent next = Host.awaitNextActivity(activity, 5000);
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		return next;
	}

	/** Picks the named workers in the worker picker the intent opens and confirms; returns its result. */
	public static Intent pickWorkers(Intent intent, String... names) throws Exception {
		ActSolviniaWorkersPick pick = Robolectric.buildActivity(ActSolviniaWorkersPick.class, intent).setup().get();
		waitFor(() -> rowOf(pick, names[0]) >= 0, 5000);
		for (String name : names) {
			ListView list = (ListView) pick.findViewById(R.id.id_worker_list);
			int i = rowOf(pick, name);
			list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		}
		pick.findViewById(R.id.id_confirm).performClick();
		return shadowOf(pick).getResultIntent();
	}

	private static int rowOf(Activity pick, String name) {
		ListView list = (ListView) pick.findViewById(R.id.id_worker_list);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof WorkerInfo && name.equals(((WorkerInfo) item).getFullname())) {
				return i;
			}
		}
		return -1;
	}

	public static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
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

	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}
}
