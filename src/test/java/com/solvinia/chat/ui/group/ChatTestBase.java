package com.solvinia.chat.ui.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Host;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat tests: the server stand-in, Bob as a raw peer, and Alice logged in through the login
 * screen; helpers to find texts on screens and to open a conversation from the SOCIAL list.
 */
public abstract class ChatTestBase {

	static final long ALICE = 10001;
	static final long BOB = 10002;
	static final long CAROL = 10003;
	static final long LUNCH_CREW = 501;

	StubServer server;
	ChatPeer bob;
	ActSolviniaMain main;
	/** The main screen as Android runs it (paused while another screen is in front). */
	ActivityController<ActSolviniaMain> mainScreen;
	private final List<ChatPeer> peers = new ArrayList<ChatPeer>();

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		bob = peer("bob", "bob123", BOB);
	}

	@After
	public void stopServer() throws Exception {
		for (ChatPeer peer : peers) {
			peer.closeBlocking();
		}
		WebSocketManager.getInstance().close(1000, "test over");
		DatabaseHelper.release();
		server.stop();
	}

	ChatPeer peer(String account, String password, long uid) throws Exception {
		ChatPeer peer = new ChatPeer(account, password, uid);
		peers.add(peer);
		return peer;
	}

	/** Logs Alice in through the login screen and opens the main screen on SOCIAL. */
	void logInAlice() throws Exception {
		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
		((EditText) login.findViewById(R.id.id_et_account)).setText("alice");
		((EditText) login.findViewById(R.id.id_et_password)).setText("alice123");
		login.findViewById(R.id.id_login).performClick();
		Intent next = Host.awaitNextActivity(login, 15000);
		mainScreen = Robolectric.buildActivity(ActSolviniaMain.class, next).setup();
		main = mainScreen.get();
		main.findViewById(R.id.tab_social).performClick();
		run(1500);
	}

	static void run(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the looper until the condition holds or the time is up; returns the condition. */
	static boolean runUntil(long millis, Condition condition) throws Exception {
		for (long end = System.currentTimeMillis() + Host.patience(millis); System.currentTimeMillis() < end; Thread.sleep(20)) {
			Host.runStartedServices();
			ShadowLooper.idleMainLooper();
			if (condition.holds()) {
				return true;
			}
		}
		return condition.holds();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static boolean shows(View view, String text) {
		return find(view, text) != null;
	}

	/** The shown TextView whose text is the given one (or contains it, with a leading "~"). */
	static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			if (text.startsWith("~") ? shown.contains(text.substring(1)) : text.equals(shown)) {
				return (TextView) view;
			}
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

	/** The list row (direct child of the list) that shows the text. */
	static View rowShowing(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Whether the list's row holding the bubble view holds it alone in its state container: no
	 * sending or resend icon beside it.
	 */
	static boolean onlyBubbleBeside(ListView list, int bubbleId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View bubble = list.getChildAt(i).findViewById(bubbleId);
			if (bubble != null) {
				ViewGroup state = (ViewGroup) list.getChildAt(i).findViewById(R.id.state_contaienr);
				return state.getChildCount() == 1 && state.getChildAt(0) == bubble;
			}
		}
		return false;
	}

	/** Every shown text under the view, for failure messages. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	ListView conversationList() {
		return (ListView) main.findViewById(R.id.listview);
	}

	/** Taps the conversation row showing the name and opens the chat screen it starts. */
	ActSolviniaChat openConversation(final String name) throws Exception {
		runUntil(5000, () -> rowShowing(conversationList(), name) != null);
		View row = rowShowing(conversationList(), name);
		if (row == null) {
			throw new AssertionError("no conversation " + name);
		}
		row.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActSolviniaChat chat = Robolectric.buildActivity(ActSolviniaChat.class, intent).setup().get();
		run(1000);
		return chat;
	}

	static ListView messageList(Activity chat) {
		return (ListView) chat.findViewById(R.id.id_message_list);
	}

	static android.app.Application application() {
		return RuntimeEnvironment.getApplication();
	}
}
