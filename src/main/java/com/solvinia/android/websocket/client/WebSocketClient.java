package com.solvinia.android.websocket.client;

import com.solvinia.android.websocket.WebSocket;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.drafts.Draft;
import com.solvinia.android.websocket.exceptions.InvalidDataException;
import com.solvinia.android.websocket.handshake.Handshake;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.Map;

/**
 * Client end of the packet transport. The socket work is done by Java-WebSocket; each packet
 * (PacketCodec's encoding) travels as one binary message. Once the WebSocket is open the draft's
 * exchange runs (the auth request and its reply); the connection counts as connected, and onOpen
 * fires, only when the draft accepts the reply. A refused reply closes it with 2004.
 * <p>
 * A client connects once; a new connection needs a new client.
 */
public abstract class WebSocketClient implements WebSocket {

	/**
	 * Close code for a failed auth, as reported to onClose.
	 */
	private static final int AUTH_FAILED = 2004;

	private final URI uri;
	private final Draft draft;
	private final Transport transport;
	private volatile boolean handshakeDone;

	/**
	 * Set by close: onClose reports this code and reason, not the WebSocket close code, since the
	 * app's codes (2004, 2005, -2 ...) are not valid on the wire.
	 */
	private volatile Integer closeCode;
	private volatile String closeReason;

	/**
	 * @param headers        extra HTTP headers for the upgrade request, may be null
	 * @param connectTimeout in ms
	 */
	public WebSocketClient(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
		this.uri = serverUri;
		this.draft = draft;
		this.transport = new Transport(serverUri, headers, connectTimeout);
	}

	public URI getUri() {
		return uri;
	}

	/**
	 * Starts connecting in the background and returns at once.
	 *
	 * @throws IllegalStateException when this client has connected before
	 */
	public void connect() {
		transport.connect();
	}

	/**
	 * Closes the connection; onClose then gets this code and reason. The WebSocket close frame
	 * carries 1000 (normal closure) and the reason.
	 */
	public void close(int code, String reason) {
		closeCode = code;
		closeReason = reason;
		transport.close(CloseFrame.NORMAL, reason);
	}

	/**
	 * Sends a text message.
	 */
	public void send(String text) throws NotYetConnectedException {
		try {
			transport.send(text);
		} catch (WebsocketNotConnectedException e) {
			throw new NotYetConnectedException();
		}
	}

	@Override
	public void sendFrame(Frame2 frame) throws NotYetConnectedException {
		try {
			transport.send(frame.getPayload());
		} catch (WebsocketNotConnectedException e) {
			throw new NotYetConnectedException();
		}
	}

	/**
	 * Encodes the UTF-8 bytes of json as a packet of the given cmd and type, hands it to
	 * onRequestSent and sends it.
	 *
	 * @return the frame sent; its header (cmd_sid) is what the reply is matched by
	 */
	public Frame2 sendPacket(byte cmd, byte type, String json, Object extra, ResponseCallback callback)
			throws NotYetConnectedException, UnsupportedEncodingException {
		Frame2 frame = PacketCodec.encode(cmd, type, json.getBytes("UTF-8"));
		// Before the write, so that a quick reply cannot come back before its request is known.
		onRequestSent(frame, extra, callback);
		sendFrame(frame);
		return frame;
	}

	/**
	 * True while the WebSocket is open, whether or not the draft's exchange has passed.
	 */
	public boolean isOpen() {
		return transport.isOpen();
	}

	/**
	 * True while the WebSocket is open and the draft's exchange has passed.
	 */
	public boolean isConnected() {
		return handshakeDone && transport.isOpen();
	}

	public ReadyState getStatus() {
		return transport.getReadyState();
	}

	/**
	 * An outgoing frame of the draft's own (the auth request): sent on conn.
	 */
	public void onFrame(WebSocket conn, Frame2 frame) throws InvalidDataException {
		if (frame == null || frame.getPayload() == null) {
			throw new InvalidDataException("Frame without payload");
		}
		conn.sendFrame(frame);
	}

	/**
	 * The connection is open and the draft's exchange has passed.
	 */
	public abstract void onOpen(Handshake handshake);

	/**
	 * A text message that is not a packet (e.g. a heartbeat).
	 */
	public abstract void onMessage(String message);

	/**
	 * @param code the code given to close when the close was asked for here, else the WebSocket
	 *             close code
	 */
	public abstract void onClose(int code, String reason, boolean remote);

	public abstract void onError(Exception ex);

	/**
	 * Every packet received, the draft's reply included; null for a binary message that is not a
	 * packet.
	 */
	public abstract void onPacket(Message2 packet);

	/**
	 * A packet built by sendPacket, about to be sent with the caller's extra and callback.
	 */
	public abstract void onRequestSent(Frame2 frame, Object extra, ResponseCallback callback);

	private void startHandshake() {
		try {
			if (draft.startHandshake(this)) {
				openConnection();
			}
		} catch (Exception e) {
			onError(e);
			close(AUTH_FAILED, "Auth request not sent");
		}
	}

	private void receivePacket(Message2 packet) {
		if (packet != null && !handshakeDone) {
			Draft.HandshakeState state;
			try {
				state = draft.acceptHandshake(packet);
			} catch (Exception e) {
				onError(e);
				state = Draft.HandshakeState.NOT_MATCHED;
			}
			if (state == Draft.HandshakeState.MATCHED) {
				openConnection();
			} else if (state == Draft.HandshakeState.NOT_MATCHED) {
				close(AUTH_FAILED, "Auth failed");
			}
		}
		onPacket(packet);
	}

	private void openConnection() {
		handshakeDone = true;
		onOpen(new Handshake());
	}

	/**
	 * @return null when the bytes are not a whole packet
	 */
	private Message2 decode(byte[] data) {
		Byte[] boxed = new Byte[data.length];
		for (int i = 0; i < data.length; i++) {
			boxed[i] = data[i];
		}
		try {
			return PacketCodec.decode(PacketCodec.unescape(boxed));
		} catch (UnsupportedEncodingException e) {
			onError(e);
			return null;
		}
	}

	/**
	 * The Java-WebSocket connection; its events are handed to the client.
	 */
	private class Transport extends org.java_websocket.client.WebSocketClient {

		Transport(URI serverUri, Map<String, String> headers, int connectTimeout) {
			super(serverUri, new Draft_6455(), headers, connectTimeout);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			startHandshake();
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			receivePacket(decode(data));
		}

		/**
		 * A text message is a packet when its characters, taken as ISO-8859-1 bytes, make one.
		 */
		@Override
		public void onMessage(String message) {
			Message2 packet = null;
			try {
				packet = decode(message.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				WebSocketClient.this.onError(e);
			}
			if (packet != null) {
				receivePacket(packet);
			} else {
				WebSocketClient.this.onMessage(message);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			handshakeDone = false;
			Integer localCode = closeCode;
			if (localCode != null) {
				code = localCode;
				reason = closeReason;
			}
			WebSocketClient.this.onClose(code, reason, remote);
		}

		@Override
		public void onError(Exception ex) {
			WebSocketClient.this.onError(ex);
		}

	}

}
