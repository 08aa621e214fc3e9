package com.solvinia.android.websocket.callback;

import com.solvinia.android.websocket.packet.Message2;

/**
 * Answer to one request sent over the socket. The reply is matched to its request by the frame
 * header (cmd_sid).
 */
public interface ResponseCallback {

	/**
	 * The reply to the request; the request's extra object is set on it.
	 */
	void onResponse(Message2 response) throws Exception;

	/**
	 * The request got no reply: sessionId is the request's frame header, extra the object sent with
	 * it, errorCode 2005 for a timeout or the code the connection failed with.
	 */
	void onError(String sessionId, Object extra, int errorCode);

}
