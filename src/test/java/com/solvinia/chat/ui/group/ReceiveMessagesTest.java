/*
 * Checks how messages queued through bob appear once logInAlice has run. The cases cover the
 * conversation list, an opened chat, a group chat, file and voice rows, and a chat recreated as
 * after a rotation. Each test stores any files on the server, queues messages and logs in, then
 * opens the conversation through ChatTestBase. It polls the screen with runUntil and passes the
 * visible texts as assertion messages, so a failure shows what the screen held.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.android.http.download.HttpDownloader;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages Bob sent: in the conversation list after login, and in the chat opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesTest extends ChatTestBase {

	/**
	 * Queries every row of three tables through DatabaseHelper and renders each with
	 * DatabaseUtils.dumpCursorToString, table name first.
	 */
	static String dump() {
		StringBuilder b = new StringBuilder();
		for (String t : new String[] {"_messages", "_msg_id_history", "_recent_contacts"}) {
			android.database.Cursor c = com.solvinia.android.database.DatabaseHelper.getInstance().query("SELECT * FROM " + t, null);
			b.append(t).append(": ").append(android.database.DatabaseUtils.dumpCursorToString(c));
			// Each cursor is closed before the next table is queried.
			c.close();
		}
		return b.toString();
	}

	@Test
	public void messagesSentBeforeLoginShowInTheListAndTheChat() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		bob.sendText(ALICE, 1, "Lunch at noon?");
		logInAlice();

		// Waits for the row showing "Bob". That row must then show the last of the two messages
		// and the text "2", one per message sent.
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") != null));
		assertNotNull(find(rowShowing(conversationList(), "Bob"), "Lunch at noon?"));
		assertNotNull(find(rowShowing(conversationList(), "Bob"), "2"));

		ActSolviniaChat chat = openConversation("Bob");
		// The failure message lists the screen's texts, the adapter count, the list height and its
		// child count.
		assertTrue(texts(screen(chat)) + " count " + messageList(chat).getAdapter().getCount() + " h " + messageList(chat).getHeight() + " children " + messageList(chat).getChildCount() + " / " , runUntil(5000, () -> shows(messageList(chat), "Hi Alice") && shows(messageList(chat), "Lunch at noon?")));
	}

	@Test
	public void aMessagePushedWhileTheChatIsOpenShowsAtOnce() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");
		// Sent after the chat opened, so this text must reach the open screen without reopening
		// it.
		bob.sendText(ALICE, 1, "Are you there?");
		assertTrue(texts(messageList(chat)), runUntil(5000, () -> shows(messageList(chat), "Are you there?")));
	}

	@Test
	public void aGroupChatShowsItsMembersAndWhoWrote() throws Exception {
		bob.sendText(LUNCH_CREW, 2, "Pizza today?");
		logInAlice();
		ActSolviniaChat chat = openConversation("Lunch crew");
		assertTrue(texts(screen(chat)), runUntil(5000, () -> shows(messageList(chat), "Pizza today?")));
		// The group's member count "(3)" must show somewhere on the chat screen.
		assertTrue(texts(screen(chat)), runUntil(5000, () -> shows(screen(chat), "(3)")));
		// "~Bob" marks the sender on a group message row.
		assertTrue(texts(messageList(chat)), shows(messageList(chat), "~Bob"));
	}

	@Test
	public void aFileRowReboundWhileTheEarlierFileDownloadsStillShowsItsState() throws Exception {
		// Only a.txt has content on the server; b.txt's row serves only to rebind the view.
		server.getStore().putFile("offlinefile/10002/a.txt", new byte[] { 'a', 'b', 'c' });
		for (String name : new String[] { "a.txt", "b.txt" }) {
			// Type 6 items carry a JSON body with the file name, a size of 3 and the path below
			// offlinefile/.
			bob.sendItems(ALICE, 1, Collections.singletonList(new MsgItem(6,
					"{\"fileName\":\"" + name + "\",\"fileSize\":3,\"fileUrl\":\"10002/" + name + "\"}")));
		}
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");
		ListView list = messageList(chat);
		assertTrue(texts(list), runUntil(5000, () -> shows(list, "b.txt")));
		int[] rows = new int[2];
		// Each position is inflated fresh to read its file name: rows[0] gets a.txt's position,
		// rows[1] that of any other file row, here b.txt.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.id_content_message_file_name);
			if (name != null) {
				rows["a.txt".equals(name.getText().toString()) ? 0 : 1] = i;
			}
		}
		// a row apart from the list, as the list recycles one: a.txt downloads, then it shows b.txt
		View row = list.getAdapter().getView(rows[0], null, list);
		// Tapping the container starts a.txt's download into the path HttpDownloader gives for it.
		row.findViewById(R.id.file_content_container).performClick();
		File local = new File(HttpDownloader.toFilePath("offlinefile/10002/a.txt"));
		// Polls until the local file holds its 3 bytes or 5 seconds pass; the empty body leaves
		// all the work to the loop header.
		for (long end = System.currentTimeMillis() + 5000; local.length() < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		// Extra time after the bytes land, before the row is rebound.
		Thread.sleep(300);
		// Passing row as convertView rebinds the same view to b.txt, as the list does when it
		// recycles.
		list.getAdapter().getView(rows[1], row, list);
		run(300);
		// After rebinding, b.txt's state view must be visible even though a.txt's download,
		// started from this view, has ended.
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_content_message_file_state).getVisibility());
	}

	/** Fills rows with the list's shown rows that hold a voice clip, in order; returns their count. */
	private static int voiceRows(ListView list, List<View> rows) {
		// Cleared first, so runUntil can call it on every poll.
		rows.clear();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.voice_container) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows.size();
	}

	@Test
	public void aSecondVoiceClipPlayedAfterTheFirstEndedStopsItsAnimationAtItsEnd() throws Exception {
		// Every source reports a 1000 ms duration and no preparation delay, so each clip ends one
		// second after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (String clip : new String[] { "one.amr", "two.amr" }) {
			server.getStore().putFile("voice/10002/" + clip, new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
			MsgItem item = new MsgItem(4, "10002/" + clip);
			// One second, matching the player's 1000 ms.
			item.setVoiceDuration(1);
			bob.sendItems(ALICE, 1, Collections.singletonList(item));
		}
		logInAlice();
		ListView list = messageList(openConversation("Bob"));
		List<View> rows = new ArrayList<View>();
		// Waits until both voice rows are laid out; voiceRows refills rows on each poll.
		assertTrue(texts(list), runUntil(5000, () -> voiceRows(list, rows) == 2));
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).findViewById(R.id.voice_container).performClick();
			ImageView voice = rows.get(i).findViewById(R.id.id_content_message_voice);
			// The view shows an AnimationDrawable while a clip plays.
			assertTrue(runUntil(5000, () -> voice.getDrawable() instanceof AnimationDrawable));
			// Advancing the main looper's clock by 2 seconds passes the clip's 1-second end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertFalse("clip " + (i + 1) + " still shows playing after its end", voice.getDrawable() instanceof AnimationDrawable);
		}
	}

	@Test
	public void backLeavesAChatRecreatedAfterARotation() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		assertTrue(runUntil(5000, () -> rowShowing(conversationList(), "Bob") != null));
		rowShowing(conversationList(), "Bob").performClick();
		// recreate() destroys and rebuilds the chat as a rotation would; get() returns the new
		// instance.
		ActSolviniaChat chat = Robolectric.buildActivity(ActSolviniaChat.class, shadowOf(main).getNextStartedActivity())
				.setup().recreate().get();
		// Back on the rebuilt instance must finish it.
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}
}
