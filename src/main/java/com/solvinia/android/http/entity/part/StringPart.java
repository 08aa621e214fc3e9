/*
 * Multipart part carrying plain text as a UTF-8 string body.
 */
package com.solvinia.android.http.entity.part;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import com.solvinia.android.http.entity.Part;

public class StringPart implements Part {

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
		try {
			// The body declares application/x-www-form-urlencoded as its MIME type.
			body = new StringBody(value, "application/x-www-form-urlencoded",
					Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If construction fails, the error is printed and body keeps its earlier value, or
			// null if it was never set.
			e.printStackTrace();
		}
	}
}
