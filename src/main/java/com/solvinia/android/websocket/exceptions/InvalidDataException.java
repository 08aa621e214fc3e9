package com.solvinia.android.websocket.exceptions;

/**
 * A frame that cannot be sent or read as a packet.
 */
public class InvalidDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message) {
		super(message);
	}

}
