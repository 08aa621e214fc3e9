package com.solvinia.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.solvinia.host.Host;
import com.solvinia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user of the service market: logs in through the login screen against the server stand-in,
 * then drives the market's screens.
 */
final class MarketUser {

	private final StubServer server;
	final ActSolviniaMain main;

	MarketUser(String account, String password) throws Exception {
		server = new StubServer();
		server.start();
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText(account);
		((EditText) login.findViewById(R.id.id_et_password)).setText(password);
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		assertNotNull("not logged in", next);
		main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
		run(500);
	}

	void logOut() throws Exception {
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/** Lets the main looper and the started services run while the network answers. */
	static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs until the condition holds, at most timeoutMillis. */
	static void runUntil(long timeoutMillis, java.util.function.BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + Host.patience(timeoutMillis); System.currentTimeMillis() < end && !condition.getAsBoolean(); Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** The screen that the activity started next, created, started and resumed. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static boolean shows(View view, String text) {
		return find(view, text) != null;
	}

	/** The shown view whose text is the given one, or null. */
	static View find(View view, String text) {
		if (view == null || !view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Taps the item (of a list or grid under root) that shows the text: the list's item click, or
	 * the row's own click where the list has none.
	 */
	static void tapItem(View root, String text) {
		View item = find(root, text);
		if (item == null) {
			throw new AssertionError("no item " + text);
		}
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		if (!list.performItemClick(item, position, list.getItemIdAtPosition(position))) {
			item.performClick();
		}
	}
}
