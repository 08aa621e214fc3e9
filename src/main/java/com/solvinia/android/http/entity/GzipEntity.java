/*
 * Presents a gzip-compressed entity as its decompressed bytes.
 */
package com.solvinia.android.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipEntity extends BufferedEntityWrapper {
	public GzipEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public Header getContentEncoding() {
		// The content is already decoded, so no encoding header is reported.
		return null;
	}

	@Override
	public long getContentLength() {
		// -1 means unknown length, since the decompressed size is not known up front.
		return -1;
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}
}
