/*
 * Frames and unframes websocket packets. encode XORs each field and payload byte with a key
 * derived from a random first byte, puts ESCAPE before any result equal to HEADER, END or ESCAPE,
 * and wraps the body in two HEADER bytes and an END. unescape strips that framing, and decode
 * reads the body: key, command, type, a fourth byte, two serial bytes, then UTF-8 text.
 */
package com.solvinia.android.websocket.packet;

import com.solvinia.android.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Stack;

public class PacketCodec {
	private static final boolean DEBUG = false;
	private static final int XOR_KEY = 0xA5;
	private static final String TAG = PacketCodec.class.getSimpleName();
	private static final String SEPARATOR = "_";

	public static final byte HEADER = 0x55;
	public static final byte END = 0x04;
	public static final byte ESCAPE = 0x05;

	public static Frame2 encode(byte cmd, byte type, byte[] payload) {
		// The key byte is sent as is (0..254 from randomKey); both sides XOR it with 0xA5, e.g.
		// 0x10 gives key 0xB5, so cmd 0x01 travels as 0xB4.
		byte packet = (byte) randomKey();
		int xorKey = (packet ^ XOR_KEY);
		Stack<Byte> bytes = new Stack<Byte>();
		bytes.push(HEADER);
		bytes.push(HEADER);

		// Escaping keeps a body byte from being read as a frame marker by unescape.
		if (packet == HEADER || packet == END || packet == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(packet);

		byte encodedCmd = (byte) (cmd ^ xorKey);
		if (encodedCmd == HEADER || encodedCmd == END || encodedCmd == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(encodedCmd);

		byte encodedType = (byte) (type ^ xorKey);
		if (encodedType == HEADER || encodedType == END || encodedType == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(encodedType);

		byte client = Defaults.OK;
		client = (byte) (client ^ xorKey);
		if (client == HEADER || client == END || client == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(client);

		// serial number
		Short sid = (short) (Math.random() * 512);
		// The serial is 0..511, so the high byte is 0 or 1; it is sent high byte first.
		sid = (short) (0xFFFF & sid);
		byte sid1 = (byte) (sid & 0xFF);
		byte sid2 = (byte) ((0xFF00 & sid) >> 8);
		sid2 = (byte) (sid2 ^ xorKey);
		if (sid2 == HEADER || sid2 == END || sid2 == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(sid2);
		sid1 = (byte) (sid1 ^ xorKey);
		if (sid1 == HEADER || sid1 == END || sid1 == ESCAPE) {
			bytes.push(ESCAPE);
		}
		bytes.push(sid1);

		if (payload != null) {
			int payloadSize = payload.length;
			byte data = 0;
			for (int i = 0; i < payloadSize; i++) {
				data = payload[i];
				data = (byte) (data ^ xorKey);
				if (data == HEADER || data == END || data == ESCAPE) {
					bytes.push(ESCAPE);
				}
				bytes.push(data);
			}
		}

		bytes.push(END);
		byte[] finalPayload = toByteArray(bytes);
		return new Frame2(cmd, type, sid, finalPayload);
	}

	public static byte[] unescape(Byte[] bytes) {
		byte[] actualBytes = null;
		// Null, short or unmarked input gives null; a frame has at least 9 bytes.
		if (bytes != null && bytes.length > 6) {
			if (bytes[0] == HEADER && bytes[1] == HEADER && bytes[bytes.length - 1] == END) {
				Stack<Byte> stack = new Stack<Byte>();
				// unescape from bytes
				int start = 2;
				int end = bytes.length - 1;
				// Between the HEADER pair and END, ESCAPE before a special byte keeps only that
				// byte; ESCAPE before any other byte stays as data.
				while (start < end) {
					if (bytes[start] == ESCAPE
							&& (bytes[start + 1] == HEADER || bytes[start + 1] == END || bytes[start + 1] == ESCAPE)) {
						stack.push(bytes[start + 1]);
						start = start + 2;
					} else {
						stack.push(bytes[start]);
						++start;
					}
				}

				actualBytes = toByteArray(stack);
			}
		}
		return actualBytes;
	}

	public static String formatHeader(byte cmd, byte type, Short sid) {
		// Only cmd and sid form the key, e.g. cmd 3 and sid 258 give "3_258".
		return cmd + SEPARATOR + sid;
	}

	public static byte parseCmd(String header) {
		byte cmd = Defaults.OK;
		// Null or no separator gives Defaults.OK; otherwise the text before it is parsed and cut
		// to a byte, so "-1_7" gives -1.
		if (header != null && header.contains(SEPARATOR)) {
			String enCodedCmd = header.substring(0, header.indexOf(SEPARATOR));
			cmd = Integer.valueOf(enCodedCmd).byteValue();
		}

		return cmd;
	}

	public static String headerOf(Message2 msg) {
		byte cmd = msg.getCmd();
		byte type = msg.getType();
		// sid1 is decode's first serial byte, which encode sends high first, so it leads here:
		// sid1 0x01, sid2 0x02 give 258.
		byte[] sid = new byte[] { msg.getSid1(), msg.getSid2() };

		ByteBuffer snBf = ByteBuffer.wrap(sid);
		Short sn = snBf.getShort();

		return formatHeader(cmd, type, sn);
	}

	public static Message2 decode(byte[] encodedBytes) throws UnsupportedEncodingException {
		Message2 msg = null;
		if (encodedBytes != null && encodedBytes.length > 5) {
			// find key
			int enCodedKey = encodedBytes[0];
			int xorKey = enCodedKey ^ XOR_KEY;

			byte cmd = encodedBytes[1];
			cmd = (byte) (cmd ^ xorKey);

			byte type = encodedBytes[2];
			type = (byte) (type ^ xorKey);

			byte packet = encodedBytes[3];
			packet = (byte) (packet ^ xorKey);

			byte enUniqueId1 = encodedBytes[4];
			byte sid1 = (byte) (enUniqueId1 ^ xorKey);

			byte enUniqueId2 = encodedBytes[5];
			byte sid2 = (byte) (enUniqueId2 ^ xorKey);

			Stack<Byte> payload = new Stack<Byte>();
			byte tmp = 0;
			for (int i = 6, size = encodedBytes.length; i < size; i++) {
				tmp = encodedBytes[i];
				tmp = (byte) (tmp ^ xorKey);
				payload.push(tmp);
			}

			byte[] actualBytes = toByteArray(payload);
			String payloadStr = new String(actualBytes, "UTF-8");
			msg = new Message2(cmd, type, packet, sid1, sid2, payloadStr);
		}
		return msg;
	}

	public static int randomKey() {
		return (int) (Math.random() * 0xFF);
	}

	private static byte[] toByteArray(Stack<Byte> stack) {
		if (stack == null)
			return null;
		Byte[] elements = new Byte[stack.size()];
		stack.toArray(elements);
		return ByteUtils.toPrimitive(elements);
	}
}
