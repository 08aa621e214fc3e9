package com.solvinia.circle.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.host.Host;
import com.solvinia.market.ui.ActSolviniaSetting;
import com.solvinia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the circle tests: logs in through the login screen against the server stand-in, and
 * reaches the circle the way a user does (workbench settings, "moment").
 */
public class CircleUser {

	public final StubServer server;
	public ActSolviniaMain main;
	/** The circle's timeline as Android runs it (paused while another screen is in front). */
	public ActivityController<ActSolviniaCircleTimeline> circle;
	/** The screens follow has opened. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	public CircleUser() throws Exception {
		server = new StubServer();
		server.start();
	}

	public void logIn(String account, String password) throws Exception {
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText(account);
		((EditText) login.findViewById(R.id.id_et_password)).setText(password);
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		main = Robolectric.buildActivity(ActSolviniaMain.class, next).setup().get();
		run(1500);
	}

	/** Closes the screens follow opened, newest first, so that none loads into the next test; then goes offline. */
	public void stop() throws Exception {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	/** Main screen -> settings -> "moment": the circle's timeline. */
	public ActSolviniaCircleTimeline openCircle() throws Exception {
		main.findViewById(R.id.tab_market).performClick();
		run(500);
		main.findViewById(R.id.textview_person_center).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		ActSolviniaSetting setting = Robolectric.buildActivity(ActSolviniaSetting.class, settings).setup().get();
		setting.findViewById(R.id.moment).performClick();
		Intent circle = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActSolviniaCircleTimeline.class.getName(), circle.getComponent().getClassName());
		this.circle = Robolectric.buildActivity(ActSolviniaCircleTimeline.class, circle).setup();
		run(2500);
		return this.circle.get();
	}

	/** Opens the activity a screen has started, of the expected class; stop() closes it. */
	public <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Lets the main looper and started services run while the network answers. */
	public static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs until the view shows the text, at most the given time. */
	public static boolean awaitText(View view, String text, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + Host.patience(millis); System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
			if (find(view, text) != null) {
				return true;
			}
		}
		return false;
	}

	/** The shown text view whose text is the given text (or contains it), or null. */
	public static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

	/**
	 * The red packet's detail "Shake your phone ..." (four lines) under the view is cut to two
	 * lines with "全文" below it; a tap on that shows the whole text and "收起", a tap on "收起"
	 * cuts it again.
	 */
	public static void assertDetailOpensAndCloses(View view) {
		TextView content = find(view, "Shake your phone");
		TextView toggle = (TextView) ((View) content.getParent()).findViewById(R.id.tv_redlope_detail_open);
		assertTrue(toggle.isShown());
		assertEquals("全文", toggle.getText().toString());
		assertFalse(wholeTextShown(content));
		toggle.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("收起", toggle.getText().toString());
		assertTrue(wholeTextShown(content));
		toggle.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("全文", toggle.getText().toString());
		assertFalse(wholeTextShown(content));
	}

	private static boolean wholeTextShown(TextView text) {
		return text.getLayout().getLineBottom(text.getLineCount() - 1) <= text.getHeight();
	}

	/** The child of the list (a row) that shows the text. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Every text shown under the view, for failure messages. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
