package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Long-pressing a message opens its menu: copy puts the text on the clipboard, forward opens the forward screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest extends ChatTestBase {

	private PopupWindow longPress(ActSolviniaChat chat, String text) throws Exception {
		assertTrue(runUntil(5000, () -> find(messageList(chat), text) != null));
		assertTrue(find(messageList(chat), text).performLongClick());
		run(100);
		PopupWindow menu = shadowOf(application()).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
		return menu;
	}

	@Test
	public void copyAndForwardAMessage() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");

		PopupWindow menu = longPress(chat, "Hi Alice");
		menu.getContentView().findViewById(R.id.tv_copy).performClick();
		assertFalse(menu.isShowing());
		ClipboardManager clipboard = (ClipboardManager) application().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hi Alice", clipboard.getText().toString());

		longPress(chat, "Hi Alice").getContentView().findViewById(R.id.tv_translate).performClick();
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertNotNull(forward);
		assertEquals(ActSolviniaChatForward.class.getName(), forward.getComponent().getClassName());
	}
}
