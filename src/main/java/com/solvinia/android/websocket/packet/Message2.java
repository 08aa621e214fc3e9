/*
 * Holds the fields of one decoded frame, as PacketCodec.decode fills them through the full
 * constructor. PacketCodec.headerOf rebuilds from cmd, sid1 and sid2 the same "cmd_sid" key a
 * Frame2 carries, so a reply can be matched to its request. extra is an untyped slot the codec
 * never reads or writes.
 */
package com.solvinia.android.websocket.packet;

public class Message2 {
	private byte cmd;
	private byte type;
	/**
	 * Receives decode's fourth body byte, which encode fills with the XORed Defaults.OK value.
	 */
	private byte packet;
	private byte sid1;
	private byte sid2;
	private String data;

	// extra
	private Object extra;

	public Message2() {
	}

	public Message2(byte cmd, byte type, byte packet, byte sid1, byte sid2, String data) {
		this.cmd = cmd;
		this.type = type;
		this.packet = packet;
		this.sid1 = sid1;
		this.sid2 = sid2;
		this.data = data;
	}

	public byte getCmd() {
		return cmd;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getPacket() {
		return packet;
	}

	public void setPacket(byte packet) {
		this.packet = packet;
	}

	public byte getSid1() {
		return sid1;
	}

	public void setSid1(byte sid1) {
		this.sid1 = sid1;
	}

	public byte getSid2() {
		return sid2;
	}

	public void setSid2(byte sid2) {
		this.sid2 = sid2;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * type and extra are left out of this text.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("cmd:").append(cmd);
		builder.append(", packet: ").append(packet);
		builder.append(", sid1:").append(sid1);
		builder.append(", sid2:").append(sid2);
		builder.append(", data:").append(data);
		return builder.toString();
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

}
