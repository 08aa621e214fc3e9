package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages Bob sent: in the conversation list after login, and in the chat opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesTest extends ChatTestBase {

	static String dump() {
		StringBuilder b = new StringBuilder();
		for (String t : new String[] {"_messages", "_msg_id_history", "_recent_contacts"}) {
			android.database.Cursor c = com.solvinia.android.database.DatabaseHelper.getInstance().query("SELECT * FROM " + t, null);
			b.append(t).append(": ").append(android.database.DatabaseUtils.dumpCursorToString(c));
			c.close();
		}
		return b.toString();
	}

	@Test
	public void messagesSentBeforeLoginShowInTheListAndTheChat() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		bob.sendText(ALICE, 1, "Lunch at noon?");
		logInAlice();

		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") != null));
		assertNotNull(find(rowShowing(conversationList(), "Bob"), "Lunch at noon?"));
		assertNotNull(find(rowShowing(conversationList(), "Bob"), "2"));

		ActSolviniaChat chat = openConversation("Bob");
		assertTrue(texts(screen(chat)) + " count " + messageList(chat).getAdapter().getCount() + " h " + messageList(chat).getHeight() + " children " + messageList(chat).getChildCount() + " / " , runUntil(5000, () -> shows(messageList(chat), "Hi Alice") && shows(messageList(chat), "Lunch at noon?")));
	}

	@Test
	public void aMessagePushedWhileTheChatIsOpenShowsAtOnce() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");
		bob.sendText(ALICE, 1, "Are you there?");
		assertTrue(texts(messageList(chat)), runUntil(5000, () -> shows(messageList(chat), "Are you there?")));
	}

	@Test
	public void aGroupChatShowsItsMembersAndWhoWrote() throws Exception {
		bob.sendText(LUNCH_CREW, 2, "Pizza today?");
		logInAlice();
		ActSolviniaChat chat = openConversation("Lunch crew");
		assertTrue(texts(screen(chat)), runUntil(5000, () -> shows(messageList(chat), "Pizza today?")));
		assertTrue(texts(screen(chat)), runUntil(5000, () -> shows(screen(chat), "(3)")));
		assertTrue(texts(messageList(chat)), shows(messageList(chat), "~Bob"));
	}

	@Test
	public void backLeavesAChatRecreatedAfterARotation() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") != null));
		rowShowing(conversationList(), "Bob").performClick();
		ActSolviniaChat chat = Robolectric.buildActivity(ActSolviniaChat.class, shadowOf(main).getNextStartedActivity())
				.setup().recreate().get();
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}
}
