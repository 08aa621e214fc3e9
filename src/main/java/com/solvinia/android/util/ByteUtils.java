/*
 * Unboxes a Byte array into a byte array; null input gives null.
 */
package com.solvinia.android.util;

public class ByteUtils {

	public static byte[] toPrimitive(Byte[] boxed) {
		if (boxed == null) {
			return null;
		}
		byte[] bytes = new byte[boxed.length];
		for (int i = 0; i < boxed.length; i++) {
			// A null element throws NullPointerException when it is unboxed.
			bytes[i] = boxed[i];
		}
		return bytes;
	}
}
