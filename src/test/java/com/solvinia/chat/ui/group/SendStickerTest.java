/*
 * Sends a GIF sticker from the emoticon panel's GIF tab. The test checks that Bob gets it as a
 * type-5 item and that Alice's row shows a GIF bubble. cell searches the shown view tree for the
 * emoticon cell with a given position tag, so the test can click cell 2 once it is shown.
 */
package com.solvinia.chat.ui.group;

import com.solvinia.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huhoochat.R;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice picks a GIF sticker from the emoticon panel's GIF tab: it goes to Bob at once. */
@RunWith(RobolectricTestRunner.class)
public class SendStickerTest extends ChatTestBase {

	/** The shown emoticon cell whose position tag is the given index. */
	static ImageView cell(View view, long position) {
		// Hidden subtrees are skipped, so a cell on a page that is not shown is not found.
		if (!view.isShown()) {
			return null;
		}
		// The tag is compared as a Long: a cell tagged with the Integer 2 would not match position
		// 2.
		if (view instanceof ImageView && Long.valueOf(position).equals(view.getTag(R.id.id_position))) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			// Searches depth-first with children in order; the first match wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = cell(((ViewGroup) view).getChildAt(i), position);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aGifStickerIsSentToTheOtherSide() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		ActSolviniaChat chat = openConversation("Bob");
		chat.findViewById(R.id.id_attach_emo).performClick();
		chat.findViewById(R.id.id_emo_gif).performClick();
		run(300);
		View flipper = chat.findViewById(R.id.id_attach_choose_emo);
		assertTrue(runUntil(3000, () -> cell(flipper, 2) != null));
		cell(flipper, 2).performClick();

		Message2 push = null;
		for (long end = System.currentTimeMillis() + Host.patience(5000); push == null && System.currentTimeMillis() < end; ) {
			run(100);
			// The pushed d value "2" is the position of the cell that was clicked.
			push = bob.find((byte) 16, "{\"t\":5,\"d\":\"2\"");
		}
		// On failure the message shows any push of Bob's containing "bd", to show what arrived
		// instead.
		assertNotNull("Bob got no sticker: " + bob.find((byte) 16, "\"bd\""), push);
		assertTrue(runUntil(5000, () -> onlyBubbleBeside(messageList(chat), R.id.content_message_item_gif)));
	}
}
