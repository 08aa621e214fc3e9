package com.solvinia.chat.ui.group;

import com.solvinia.host.Host;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.bean.auth.AuthReq;
import com.solvinia.android.db.MessageSender;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.MsgItem;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The other side of a chat: a user logged in over its own WebSocket with the app's own packets
 * (auth cmd 1, messages cmd 16), keeping every packet the server sends it.
 */
class ChatPeer extends WebSocketClient {

	final long uid;
	private final List<Message2> received = new ArrayList<Message2>();

	ChatPeer(String account, String password, long uid) throws Exception {
		super(new URI(AppConfig.getMainUrl()));
		this.uid = uid;
		connectBlocking();
		send(MessageSender.buildFrame((byte) 1, (byte) 1, new AuthReq(MessageSender.base64Encode(account),
				MessageSender.base64Encode(password), 3, "test", "test", null)).getPayload());
		await((byte) 1, null, 5000);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		Byte[] boxed = new Byte[bytes.remaining()];
		for (int i = 0; i < boxed.length; i++) {
			boxed[i] = bytes.get();
		}
		try {
			Message2 packet = PacketCodec.decode(PacketCodec.unescape(boxed));
			synchronized (received) {
				received.add(packet);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}

	/** Sends a text message (one item per text) to a user (t 1) or group (t 2). */
	void sendText(long to, int type, String... texts) throws Exception {
		List<MsgItem> items = new ArrayList<MsgItem>();
		for (String text : texts) {
			items.add(new MsgItem(1, text));
		}
		sendItems(to, type, items);
	}

	void sendItems(long to, int type, List<MsgItem> items) throws Exception {
		Message message = new Message();
		message.setAuthor(new MsgContact(uid, 1));
		message.setFromContactor(new MsgContact(uid, 1));
		message.setToContactor(new MsgContact(to, type));
		message.setAuthorTerminal(3);
		message.setStamp(System.currentTimeMillis());
		message.setId(-100 - (long) (Math.random() * 1000));
		message.setMsgFragList(items);
		send(MessageSender.buildFrame((byte) 16, (byte) 1, message).getPayload());
		// the reply to this message names its id as the original one
		await((byte) 16, "\"oid\":" + message.getId(), 5000);
	}

	/** The first packet of cmd whose data holds the text (any when null), waiting up to timeout. */
	Message2 await(byte cmd, String text, long timeoutMillis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + Host.patience(timeoutMillis); System.currentTimeMillis() < end; Thread.sleep(20)) {
			Message2 found = find(cmd, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	Message2 find(byte cmd, String text) {
		synchronized (received) {
			for (Message2 packet : received) {
				if (packet.getCmd() == cmd && (text == null || packet.getData().contains(text))) {
					return packet;
				}
			}
		}
		return null;
	}
}
