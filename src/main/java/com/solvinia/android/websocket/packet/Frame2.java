/*
 * Pairs the framed wire bytes from PacketCodec.encode with a text key built from the command and
 * serial number.
 */
package com.solvinia.android.websocket.packet;

public class Frame2 {
	private String header;
	private byte[] payload;

	public Frame2(byte cmd, byte type, Short sid, byte[] payload) {
		header = PacketCodec.formatHeader(cmd, type, sid);
		this.payload = payload;
	}

	public String getHeader() {
		return header;
	}

	public byte[] getPayload() {
		return payload;
	}

}
