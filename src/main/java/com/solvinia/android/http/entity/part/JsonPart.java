/*
 * Multipart part carrying a JSON string, plus a helper that gzips a string into a byte array.
 */
package com.solvinia.android.http.entity.part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import com.solvinia.android.http.entity.Part;

public class JsonPart implements Part {
	private String name;
	private ContentBody body;

	@Override
	public Object getValue() {
		return getBody();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public ContentBody getBody() {
		return body;
	}

	@Override
	public void setContent(String value) {
		// The body is sent as application/json encoded in UTF-8.
		body = StringBody.create(value, "application/json",
				Charset.forName("UTF-8"));
	}

	/**
	 * Returns null for null or empty input; otherwise encodes the string with the charset named by
	 * enc and compresses it.
	 */
	public static byte[] gzip(String userApp, String enc) {
		byte[] bytes = null;
		if (null != userApp && userApp.length() != 0) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut;
			try {
				gzipOut = new GZIPOutputStream(bs);
				gzipOut.write(userApp.getBytes(enc));
				// Closing writes the gzip trailer, so the buffer is complete only after this line.
				gzipOut.close();
			} catch (IOException e) {
				// An IOException, including one from an unknown enc, is printed, and whatever
				// bytes reached the buffer are still returned.
				e.printStackTrace();
			}
			bytes = bs.toByteArray();
		}
		return bytes;
	}
}
