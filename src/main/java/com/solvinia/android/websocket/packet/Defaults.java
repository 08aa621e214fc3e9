/*
 * Holds the zero byte used as encode's client byte and parseCmd's default command.
 */
package com.solvinia.android.websocket.packet;

public class Defaults {
	public static final byte OK = 0;

}
