/*
 * Sends texts from Alice's chat with Bob and checks both ends: Bob's push, the row on Alice's
 * screen and the stored message row read through ReceiveMessagesTest.dump(). The second test
 * closes the socket before sending and waits for the row's clickable state icon, which stateIcons
 * and resendButton locate. It then brings the connection back with a connectivity broadcast and
 * resends through the confirmation dialog.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.widget.messageitem.SendItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Alice writes to Bob from the chat screen: the text reaches Bob, and her row gets the server's
 * id; a text that failed while the connection was down is resent once it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessagesTest extends ChatTestBase {

	private ActSolviniaChat chatWithBob() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		return openConversation("Bob");
	}

	@Test
	public void typedTextIsSentToTheOtherSide() throws Exception {
		ActSolviniaChat chat = chatWithBob();
		// a private chat's title carries no member count
		assertTrue(texts(chat.findViewById(R.id.title_container)), shows(chat.findViewById(R.id.group_member_num), ""));
		EditText input = (EditText) chat.findViewById(R.id.id_msg_send_text);
		input.setText("Hello Bob");
		chat.findViewById(R.id.id_msg_send).performClick();
		run(200);
		// A send clears the input field.
		assertTrue(input.getText().toString().isEmpty());

		// Waits up to 5000 ms for a type-16 push to Bob that contains the text.
		Message2 push = bob.await((byte) 16, "Hello Bob", 5000);
		assertNotNull("Bob got no message", push);
		// The push names the sender as id 10001 with "t":1.
		assertTrue(push.getData(), push.getData().contains("\"fr\":{\"id\":10001,\"t\":1}"));
		assertTrue(runUntil(5000, () -> shows(messageList(chat), "Hello Bob")));
		// The stored row has to reach _id=2, with _target_id=10002 on the next line.
		assertTrue(ReceiveMessagesTest.dump(), runUntil(5000, () -> ReceiveMessagesTest.dump().contains("_id=2\n   _target_id=10002")));
	}

	/** The state icons (sending, or resend with its click) beside the sent row showing the text. */
	private static List<View> stateIcons(ActSolviniaChat chat, String text) {
		// Walks the direct children of the row's state_contaienr. The list is empty when no row
		// shows the text, when the row has no such container, or when that container holds no
		// ImageView.
		List<View> icons = new ArrayList<View>();
		View row = rowShowing(messageList(chat), text);
		ViewGroup state = row == null ? null : (ViewGroup) row.findViewById(R.id.state_contaienr);
		for (int i = 0; state != null && i < state.getChildCount(); i++) {
			if (state.getChildAt(i) instanceof ImageView) {
				icons.add(state.getChildAt(i));
			}
		}
		return icons;
	}

	private static View resendButton(ActSolviniaChat chat, String text) {
		for (View icon : stateIcons(chat, text)) {
			// Of the state icons, the one with a click listener is taken as the resend button;
			// null while none has one.
			if (icon.hasOnClickListeners()) {
				return icon;
			}
		}
		return null;
	}

	@Test
	public void aFailedTextIsResentOnceTheConnectionIsBack() throws Exception {
		ActSolviniaChat chat = chatWithBob();
		// Code 1000 is the WebSocket normal closure; waiting for isClosed makes the send below
		// happen offline.
		WebSocketManager.getInstance().close(1000, "network lost");
		assertTrue(runUntil(5000, () -> WebSocketManager.getInstance().isClosed()));
		((EditText) chat.findViewById(R.id.id_msg_send_text)).setText("Still there?");
		chat.findViewById(R.id.id_msg_send).performClick();
		// The wait covers SendItem.SEND_TIMEOUT_MS plus 5000 ms for the row to show a resend
		// button. Meanwhile Bob must not have received the text.
		assertTrue(texts(messageList(chat)), runUntil(SendItem.SEND_TIMEOUT_MS + 5000, () -> resendButton(chat, "Still there?") != null));
		assertNull(bob.find((byte) 16, "Still there?"));

		// the network is back: the app connects and signs in again
		application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Both the socket and the sign-in have to be back before the resend.
		assertTrue(runUntil(10000, () -> WebSocketManager.getInstance().isConnected() && UserSession.getInstance().isAuthPass()));
		resendButton(chat, "Still there?").performClick();
		// The resend tap opens a confirmation dialog; its right button confirms and has to dismiss
		// it.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_dialog_right).performClick();
		assertFalse(confirm.isShowing());

		assertNotNull("Bob got no message", bob.await((byte) 16, "Still there?", 5000));
		// Once sent, the row shows the text with no state icon left, neither sending nor resend.
		assertTrue(texts(messageList(chat)), runUntil(5000, () -> rowShowing(messageList(chat), "Still there?") != null && stateIcons(chat, "Still there?").isEmpty()));
		// After the resend, no stored row keeps an id that starts with a minus sign.
		assertTrue(ReceiveMessagesTest.dump(), runUntil(5000, () -> !ReceiveMessagesTest.dump().contains("_id=-")));
	}
}
