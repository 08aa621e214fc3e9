package com.solvinia.android.websocket.drafts;

import com.solvinia.android.websocket.client.WebSocketClient;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;

/**
 * Auth first: the authenticator's packet (cmd 1) is the first frame sent on the open socket, and
 * the connection counts as open only after the reply to it (cmd 1) passes checkAuthResult.
 */
public class Draft_solvinia extends Draft {

	private static final byte CMD_AUTH = 1;

	/**
	 * Builds the auth request and judges its reply.
	 */
	public interface Authenticator {

		Frame2 buildAuthPacket() throws Exception;

		boolean checkAuthResult(Message2 message) throws Exception;

	}

	private final Authenticator authenticator;

	public Draft_solvinia(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * The auth frame goes out through client.onFrame, so the client sees it as an outgoing frame.
	 */
	@Override
	public boolean startHandshake(WebSocketClient client) throws Exception {
		Frame2 frame = authenticator.buildAuthPacket();
		client.onFrame(client, frame);
		return false;
	}

	@Override
	public HandshakeState acceptHandshake(Message2 packet) throws Exception {
		if (packet.getCmd() != CMD_AUTH) {
			return HandshakeState.PENDING;
		}
		return authenticator.checkAuthResult(packet) ? HandshakeState.MATCHED : HandshakeState.NOT_MATCHED;
	}

}
