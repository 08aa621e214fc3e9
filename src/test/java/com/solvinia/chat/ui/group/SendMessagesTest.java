package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice writes to Bob from the chat screen: the text reaches Bob, and her row gets the server's
 * id.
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
		EditText input = (EditText) chat.findViewById(R.id.id_msg_send_text);
		input.setText("Hello Bob");
		chat.findViewById(R.id.id_msg_send).performClick();
		run(200);
		assertTrue(input.getText().toString().isEmpty());

		Message2 push = bob.await((byte) 16, "Hello Bob", 5000);
		assertNotNull("Bob got no message", push);
		assertTrue(push.getData(), push.getData().contains("\"fr\":{\"id\":10001,\"t\":1}"));
		assertTrue(runUntil(5000, () -> shows(messageList(chat), "Hello Bob")));
		assertTrue(ReceiveMessagesTest.dump(), runUntil(5000, () -> ReceiveMessagesTest.dump().contains("_id=2\n   _target_id=10002")));
	}
}
