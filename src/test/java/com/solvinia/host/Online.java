package com.solvinia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.solvinia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Signed in through the login screen against the server stand-in, and the small steps the chat
 * tests take on the screens after it.
 */
public final class Online {

	private Online() {
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	public static ActSolviniaMain logIn(String account, String password) throws Exception {
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText(account);
		((EditText) login.findViewById(R.id.id_et_password)).setText(password);
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		if (next == null) {
			throw new AssertionError("login of " + account + " opened nothing");
		}
		ActSolviniaMain main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
		run(1500);
		return main;
	}

	/** Closes the connection and the database; the server is stopped by the caller. */
	public static void close(StubServer server) throws Exception {
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/** Lets started services and the main looper run for the given time. */
	public static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs until the condition holds or the time is over; returns whether it holds. */
	public static boolean runUntil(long millis, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + Host.patience(millis); System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
		}
		return condition.call();
	}

	/** The next activity the given one started, built and set up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		}
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity started from anywhere in the app (e.g. by the application context). */
	public static Intent nextFromApp() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether a shown text view under view has exactly the text. */
	public static boolean shows(View view, String text) {
		return find(view, text) != null;
	}

	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/**
	 * The position of the list's first row (headers included) whose view, as the adapter builds
	 * it, has a text view with exactly the text; -1 when none.
	 */
	public static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (has(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of all rows of the list, as the adapter builds them, for failure messages. */
	public static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i).append(':');
			collectAll(list.getAdapter().getView(i, null, list), out);
			out.append(' ');
		}
		return out.toString();
	}

	/** The view of the list's first row with the text, as the adapter builds it. */
	public static View rowView(AdapterView<?> list, String text) {
		int row = rowOf(list, text);
		if (row < 0) {
			throw new AssertionError("no row " + text + " in " + rows(list));
		}
		return list.getAdapter().getView(row, null, list);
	}

	/** Taps the list's row with the text (as the user does, through the list's item click). */
	public static void tapRow(AdapterView<?> list, String text) {
		int row = rowOf(list, text);
		if (row < 0) {
			throw new AssertionError("no row " + text + " in " + rows(list));
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	private static boolean has(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collectAll(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectAll(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The texts of the shown text views under view, for failure messages. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown text view under view with exactly the text, or null. */
	public static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
