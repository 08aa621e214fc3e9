/*
 * Presents a deflate-encoded entity as inflated bytes, detecting whether the body carries a zlib
 * header or is raw deflate.
 */
package com.solvinia.android.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class InflateEntity extends BufferedEntityWrapper {
	public InflateEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public InputStream getContent() throws IOException {
		InputStream wrapped = wrappedEntity.getContent();
		byte[] peeked = new byte[6];
		PushbackInputStream pushback = new PushbackInputStream(wrapped, peeked.length);
		// Reads up to six bytes to probe; headerLength records how many arrived, so only those are
		// pushed back.
		int headerLength = pushback.read(peeked);

		if (headerLength == -1) {
			throw new IOException("Unable to read the response");
		}

		// Probe the header: a zlib-wrapped stream inflates, a raw deflate stream fails with DataFormatException
		byte[] dummy = new byte[1];
		Inflater inf = new Inflater();
		try {
			int n;
			// The first pass has no input, so needsInput triggers setInput. A stream that asks for
			// a dictionary is also treated as zlib.
			while ((n = inf.inflate(dummy)) == 0) {
				if (inf.finished()) {
					throw new IOException("Unable to read the response");
				}
				if (inf.needsDictionary()) {
					break;
				}
				if (inf.needsInput()) {
					inf.setInput(peeked);
				}
			}
			if (n == -1) {
				throw new IOException("Unable to read the response");
			}
			// Unreading restores the probed bytes, so the returned stream decodes the body from
			// its first byte.
			pushback.unread(peeked, 0, headerLength);
			return new InflaterInputStream(pushback);
		} catch (DataFormatException e) {
			pushback.unread(peeked, 0, headerLength);
			// Inflater(true) expects no zlib header.
			return new InflaterInputStream(pushback, new Inflater(true));
		} finally {
			// Frees the probe inflater's native memory on every path.
			inf.end();
		}
	}
}
