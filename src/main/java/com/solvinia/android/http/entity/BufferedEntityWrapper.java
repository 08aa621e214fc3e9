/*
 * Base for decoding entity wrappers whose writeTo streams whatever the subclass's getContent
 * returns.
 */
package com.solvinia.android.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class BufferedEntityWrapper extends HttpEntityWrapper {
	private static final int BUFFER_SIZE = 2048;

	public BufferedEntityWrapper(HttpEntity entity) {
		super(entity);
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		// Copies in 2048-byte chunks. Only the input stream is closed; the output stays open for
		// the caller.
		InputStream instream = getContent();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int l;
			while ((l = instream.read(buffer)) != -1) {
				outstream.write(buffer, 0, l);
			}
		} finally {
			instream.close();
		}
	}
}
