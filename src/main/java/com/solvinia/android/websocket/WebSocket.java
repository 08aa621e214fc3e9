package com.solvinia.android.websocket;

import com.solvinia.android.websocket.packet.Frame2;

import java.nio.channels.NotYetConnectedException;

/**
 * One connection that packets travel on.
 */
public interface WebSocket {

	/**
	 * Writes the frame's encoded bytes as one binary message.
	 */
	void sendFrame(Frame2 frame) throws NotYetConnectedException;

}
