package com.solvinia.android.websocket.drafts;

import com.solvinia.android.websocket.client.WebSocketClient;
import com.solvinia.android.websocket.packet.Message2;

/**
 * The exchange that has to pass, once the WebSocket itself is open, before a connection counts
 * as open. A client asks its draft at the start and then offers it each packet until the
 * exchange is decided.
 */
public abstract class Draft {

	public enum HandshakeState {
		/** The reply was accepted: the connection is open. */
		MATCHED,
		/** The reply was refused: the connection is closed. */
		NOT_MATCHED,
		/** The packet is not the reply; still waiting. */
		PENDING
	}

	/**
	 * Called when the WebSocket is open; sends what the exchange starts with through the client.
	 *
	 * @return true when no reply is awaited and the connection is open at once
	 */
	public abstract boolean startHandshake(WebSocketClient client) throws Exception;

	/**
	 * Judges a packet received while the exchange is undecided.
	 */
	public abstract HandshakeState acceptHandshake(Message2 packet) throws Exception;

}
