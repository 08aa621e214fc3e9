package com.solvinia.android.websocket.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PacketCodecTest {

	private static Byte[] box(byte[] bytes) {
		Byte[] boxed = new Byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			boxed[i] = bytes[i];
		}
		return boxed;
	}

	@Test
	public void decodesWhatItEncodes() throws Exception {
		// payload bytes equal to the frame markers must survive the escaping
		String json = "{\"acc\":\"U\u0004\u0005\",\"n\":\"\u4f60\u597d\"}";
		for (int i = 0; i < 50; i++) {
			Frame2 frame = PacketCodec.encode((byte) 16, (byte) 2, json.getBytes("UTF-8"));
			Message2 msg = PacketCodec.decode(PacketCodec.unescape(box(frame.getPayload())));
			assertEquals(16, msg.getCmd());
			assertEquals(2, msg.getType());
			assertEquals(json, msg.getData());
			assertEquals(frame.getHeader(), PacketCodec.headerOf(msg));
		}
	}

	@Test
	public void rejectsABrokenPacket() throws Exception {
		byte[] packet = PacketCodec.encode((byte) 1, (byte) 1, "{}".getBytes("UTF-8")).getPayload();
		byte[] noEnd = packet.clone();
		noEnd[noEnd.length - 1] = 0;
		assertNull(PacketCodec.unescape(box(noEnd)));
		byte[] noHeader = packet.clone();
		noHeader[0] = 0;
		assertNull(PacketCodec.unescape(box(noHeader)));
		assertNull(PacketCodec.decode(new byte[] {1, 2, 3}));
	}
}
