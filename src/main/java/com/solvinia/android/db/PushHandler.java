/*
 * Contract for handling pushed packets by command byte, plus a nested callback for single
 * messages.
 */
package com.solvinia.android.db;

import com.solvinia.android.websocket.packet.Message2;

public interface PushHandler extends Commands {


	void onPacket(byte cmd, Message2 message) throws Exception;

	public interface Callback {

		void onReceive(Message2 message);
	}


}
