package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SOCIAL tab's conversation list: unread badges, reading, deleting and searching.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends ChatTestBase {

	/**
	 * Each sendText waits for the server's reply before returning, so all three messages are
	 * stored before login. The two messages of type 1 go to Alice, which gives Bob's row two
	 * unread. The message of type 2 goes to group 501, which gives the group's row one.
	 */
	private void twoConversations() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		bob.sendText(ALICE, 1, "Lunch at noon?");
		bob.sendText(LUNCH_CREW, 2, "Pizza today?");
		logInAlice();
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") != null
				&& rowShowing(conversationList(), "Lunch crew") != null));
	}

	private String unreadOf(String name) {
		// Rows are matched by contained text, so "Bob" is looked up as "~Bob". If no row matches,
		// row is null and the next line throws NullPointerException.
		View row = rowShowing(conversationList(), name.startsWith("~") ? name : "~" + name);
		View badge = row.findViewById(R.id.id_unread_count);
		// A hidden badge is reported as an empty string, which the tests treat as no unread.
		return badge.isShown() ? ((android.widget.TextView) badge).getText().toString() : "";
	}

	@Test
	public void aNewMessageAddsOrRaisesItsConversation() throws Exception {
		twoConversations();
		bob.sendText(ALICE, 1, "Still there?");
		assertTrue(runUntil(5000, () -> find(rowShowing(conversationList(), "Bob"), "Still there?") != null));
		// The two messages sent before login plus this one give "3".
		assertEquals("3", unreadOf("Bob"));
		ChatPeer carol = peer("carol", "carol123", CAROL);
		carol.sendText(ALICE, 1, "Hello from Carol");
		// Carol's new row is found by its last message, not by her name.
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "~Hello from Carol") != null));
		assertEquals("1", unreadOf("Hello from Carol"));
	}

	@Test
	public void backFromAChatTheListShowsItsNewLastMessage() throws Exception {
		twoConversations();
		ActSolviniaChat chat = openConversation("Bob");
		// Pausing the main screen mirrors Android while the chat screen is in front, so the list
		// can only show the new message once it is resumed.
		mainScreen.pause();
		bob.sendText(ALICE, 1, "See you at noon");
		assertTrue(runUntil(5000, () -> shows(messageList(chat), "See you at noon")));
		chat.finish();
		mainScreen.resume();
		assertTrue(texts(conversationList()), runUntil(5000, () -> find(rowShowing(conversationList(), "Bob"), "See you at noon") != null));
	}

	@Test
	public void markAllAsReadClearsEveryBadge() throws Exception {
		twoConversations();
		main.findViewById(R.id.id_plus).performClick();
		run(200);
		clickInPopup(R.id.mark_as_readed);
		assertTrue(runUntil(3000, () -> unreadOf("Bob").isEmpty() && unreadOf("Lunch crew").isEmpty()));
	}

	@Test
	public void deletingAConversationRemovesItOnceTheServerAgrees() throws Exception {
		twoConversations();
		rowShowing(conversationList(), "Bob").performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Item 0 of the long-press dialog is the delete action used here.
		org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") == null));
		assertNotNull(rowShowing(conversationList(), "Lunch crew"));
	}

	@Test
	public void searchingFiltersByTitle() throws Exception {
		twoConversations();
		EditText search = (EditText) main.findViewById(R.id.listview_header_editText_searching);
		search.setText("Lunch");
		assertTrue(runUntil(3000, () -> rowShowing(conversationList(), "Bob") == null));
		assertNotNull(rowShowing(conversationList(), "Lunch crew"));
		search.setText("nobody");
		// A keyword that matches no title shows the tv_no_res view instead of rows.
		assertTrue(runUntil(3000, () -> main.findViewById(R.id.tv_no_res).isShown()));
		search.setText("");
		assertTrue(runUntil(3000, () -> rowShowing(conversationList(), "Bob") != null));
	}

	private void clickInPopup(int id) {
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		popup.getContentView().findViewById(id).performClick();
	}
}
