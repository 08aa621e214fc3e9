package com.solvinia.android.websocket.codec;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text for binary data, on one line (no line breaks).
 */
public class BytesCodec {

	/**
	 * Option for encodeWithOptions: the URL and file name safe alphabet ('-' and '_' in place of
	 * '+' and '/'), padding kept.
	 */
	public static final int URL_SAFE = 16;

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped. Malformed input throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * @throws IOException when options holds a bit other than URL_SAFE
	 */
	public static String encodeWithOptions(byte[] data, int options) throws IOException {
		if ((options & ~URL_SAFE) != 0) {
			throw new IOException("Unsupported options: " + options);
		}
		int flags = Base64.NO_WRAP;
		if ((options & URL_SAFE) != 0) {
			flags |= Base64.URL_SAFE;
		}
		return Base64.encodeToString(data, flags);
	}

}
