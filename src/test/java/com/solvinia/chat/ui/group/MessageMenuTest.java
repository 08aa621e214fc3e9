/*
 * Exercises the long-press menu of chat messages: messages are queued through bob, logInAlice
 * runs, and the conversation is opened with the ChatTestBase helpers. longPress waits until a
 * message shows and long-presses it. It then returns the popup Robolectric recorded last, and each
 * test taps that popup's copy, forward or save entry and checks the clipboard, the started
 * activity or the saved file.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.android.util.FileUtil;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * Long-pressing a message opens its menu (below a message near the top of the screen, above
 * others): copy puts the text on the clipboard, forward opens the forward screen, save puts a
 * received picture into the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest extends ChatTestBase {

	private PopupWindow longPress(ActSolviniaChat chat, String text) throws Exception {
		// Messages arrive after login in the background, so the row is awaited for up to 5
		// seconds.
		assertTrue(runUntil(5000, () -> find(messageList(chat), text) != null));
		assertTrue(find(messageList(chat), text).performLongClick());
		// A short run lets the popup show before it is looked up.
		run(100);
		// The latest popup of the whole application, so any popup shown after the long press would
		// be returned instead.
		PopupWindow menu = shadowOf(application()).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
		return menu;
	}

	@Test
	public void copyAndForwardAMessage() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		for (int i = 2; i <= 5; i++) {
			bob.sendText(ALICE, 1, "Message " + i);
		}
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");

		// Scrolled so the first message sits near the top of the screen: its menu drops down.
		assertTrue(runUntil(5000, () -> find(messageList(chat), "Message 4") != null));
		// Scrolls by 80 pixels; waiting for "Message 4" first makes sure the list has rows to
		// scroll.
		messageList(chat).scrollListBy(80);
		PopupWindow menu = longPress(chat, "Hi Alice");
		menu.getContentView().findViewById(R.id.tv_copy).performClick();
		// Tapping copy must also close the menu.
		assertFalse(menu.isShowing());
		ClipboardManager clipboard = (ClipboardManager) application().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hi Alice", clipboard.getText().toString());

		// The tv_translate entry starts the forward screen, as checked below.
		longPress(chat, "Hi Alice").getContentView().findViewById(R.id.tv_translate).performClick();
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertNotNull(forward);
		assertEquals(ActSolviniaChatForward.class.getName(), forward.getComponent().getClassName());
		ActSolviniaChatForward forwardScreen = Robolectric.buildActivity(ActSolviniaChatForward.class, forward).setup().get();
		// The forward screen counts as ready once its search header exists.
		assertTrue(runUntil(3000, () -> forwardScreen.findViewById(R.id.listview_header_editText_searching) != null));
		// "No res" must not show; on failure every text on the screen becomes the message.
		assertFalse(texts(screen(forwardScreen)), shows(screen(forwardScreen), "No res"));
	}

	@Test
	public void aReceivedPictureIsSavedIntoTheSaveFolder() throws Exception {
		// Eight bytes stored as the picture; the saved file must match them byte for byte.
		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 };
		// Stored under "img/" plus the path the message item carries.
		server.getStore().putFile("img/10002/c0ffee.jpg", picture);
		// Item type 2 with that path; the chat must render it in the image view waited on below.
		bob.sendItems(ALICE, 1, Collections.singletonList(new MsgItem(2, "10002/c0ffee.jpg")));
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");

		assertTrue(runUntil(5000, () -> messageList(chat).findViewById(R.id.id_content_message_image) != null));
		View image = messageList(chat).findViewById(R.id.id_content_message_image);
		assertTrue(image.performLongClick());
		run(100);
		shadowOf(application()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save).performClick();
		// Saving runs in the background; this toast text marks it done.
		assertTrue(runUntil(5000, () -> "已保存到手机".equals(ShadowToast.getTextOfLatestToast())));
		File[] saved = new File(FileUtil.getSaveDir(chat)).listFiles();
		// Exactly one file must be in the save folder, so it must be empty before the test.
		assertEquals(1, saved.length);
		assertTrue(Arrays.equals(picture, Files.readAllBytes(saved[0].toPath())));
	}
}
