/*
 * Helpers for the office-app tests: logIn starts a new StubServer, signs alice in through the
 * login screen and builds the main activity from the intent the login started; stop closes the web
 * socket, releases the database helper and stops the server, so each logIn needs a matching stop.
 * openApp then taps a workbench tile by its text. The static helpers let time pass by running
 * started services and the main looper in 20 ms steps, either for a fixed time or until a
 * condition holds, and look for text in shown views, toasts and dialogs. page makes the HTTP GET
 * or POST that a WebView page would.
 */
package com.solvinia.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Host;
import com.solvinia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * For the tests of the office apps attendance, approvals and cost control: alice (worker 101 of
 * corp 1) logs in against the server stand-in, and an app is opened from its workbench tile.
 */
public class OfficeLogin1 {

	/**
	 * Set only by logIn; calling stop before logIn throws NullPointerException.
	 */
	private StubServer server;
	public ActSolviniaMain main;

	public void logIn() throws Exception {
		server = new StubServer();
		server.start();
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText("alice");
		((EditText) login.findViewById(R.id.id_et_password)).setText("alice123");
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
	}

	public void stop() throws Exception {
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/** Taps the app's tile on the workbench and returns the screen it starts. */
	public Intent openApp(String name) throws Exception {
		main.findViewById(R.id.tab_workbench).performClick();
		// The grid fills after the workbench tab loads, so this waits until it exists and has the
		// named tile among its children.
		waitFor(() -> main.findViewById(R.id.gv_oa_drag) != null
				&& find((AdapterView<?>) main.findViewById(R.id.gv_oa_drag), name) >= 0, 5000);
		AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.gv_oa_drag);
		int i = find(apps, name);
		// The child index i serves as both position and id of the click.
		apps.performItemClick(apps.getChildAt(i), i, i);
		// getNextStartedActivity removes the intent from the queue; it is null if the tile started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Looks only at attached children, so a tile scrolled out of the grid gives -1.
	 */
	private static int find(AdapterView<?> apps, String name) {
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (shows(apps.getChildAt(i), name)) {
				return i;
			}
		}
		return -1;
	}

	public static void run(long millis) throws Exception {
		// Never fails: it just pumps services and the main looper until the time is up.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		// The condition is checked before each step, so a condition already true returns without
		// pumping; the deadline, taken from Host.patience(timeoutMillis), is checked only after a
		// false condition and then throws "timed out".
		for (long end = System.currentTimeMillis() + Host.patience(timeoutMillis); !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the toast with the text. */
	public static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Waits for a dialog showing the text and returns it. */
	public static Dialog waitForDialog(String text) throws Exception {
		// A one-element array lets the lambda store the dialog it found, since a lambda can only
		// capture effectively final locals; only the latest dialog is ever examined.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
				found[0] = dialog;
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** Waits for the activity to start another one. */
	public static Intent next(Activity activity) throws Exception {
		Intent next = Host.awaitNextActivity(activity, 5000);
		// awaitNextActivity gives null when nothing started within 5000 ms; that becomes a test
		// failure here.
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		return next;
	}

	/** What the WebView's page does: GET itself, or POST its form back to its own address. */
	public static String page(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// A null form means a GET; otherwise the form is sent as a URL-encoded POST body in UTF-8.
		if (form != null) {
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status other than 200 fails with the URL and the code.
		if (http.getResponseCode() != 200) {
			throw new AssertionError(url + ": " + http.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at end of stream, then decodes the
			// whole body as UTF-8.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	public static boolean shows(View view, String text) {
		// A hidden view and everything under it never match.
		if (!view.isShown()) {
			return false;
		}
		// Matches a substring, so "Leave request" is also found in a longer text that contains it.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
		// Searches the activity's whole window through its decor view.
		return shows(activity.getWindow().getDecorView(), text);
	}
}
