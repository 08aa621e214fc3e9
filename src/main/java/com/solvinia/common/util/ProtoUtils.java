package com.solvinia.common.util;

import com.solvinia.android.util.Logger;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.lang.reflect.Method;

import solvinia.protobuf.Phpframe.PBPHPFrame;

/**
 * Reads the replies of RequestSender: the PBPHPFrame, and the reply message carried in its body.
 */
public class ProtoUtils {

	private static final String TAG = "ProtoUtils";

	/**
	 * The frame, or null when the bytes are not one.
	 */
	public static PBPHPFrame parseFrame(byte[] data) {
		try {
			return PBPHPFrame.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			Logger.w(TAG, "bad frame: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The message of type clazz in the frame's body (an empty message when the frame has no
	 * body), or null when the bytes cannot be read as such.
	 */
	public static <T> T parseResponse(byte[] data, Class<T> clazz) {
		PBPHPFrame frame = parseFrame(data);
		if (frame == null) {
			return null;
		}
		try {
			Method parseFrom = clazz.getMethod("parseFrom", ByteString.class);
			return clazz.cast(parseFrom.invoke(null, frame.getBody()));
		} catch (Exception e) {
			Logger.w(TAG, "bad " + clazz.getSimpleName() + ": " + e);
			return null;
		}
	}
}
