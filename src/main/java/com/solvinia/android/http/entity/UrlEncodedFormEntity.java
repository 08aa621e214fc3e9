/*
 * String entity holding name–value pairs encoded as an application/x-www-form-urlencoded body in a
 * given charset.
 */
package com.solvinia.android.http.entity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class UrlEncodedFormEntity extends StringEntity {
	public UrlEncodedFormEntity(final List<? extends NameValuePair> parameters,
			String charset) throws UnsupportedEncodingException {
		super(URLEncodedUtils.format(parameters, charset), charset);
		// Replaces the content type with one that names the charset; for example, charset "UTF-8"
		// gives "application/x-www-form-urlencoded; charset=UTF-8". A null charset falls back to
		// HTTP.DEFAULT_CONTENT_CHARSET.
		setContentType(URLEncodedUtils.CONTENT_TYPE + "; charset=" + (charset == null ? HTTP.DEFAULT_CONTENT_CHARSET : charset));
	}

	public UrlEncodedFormEntity(final List<? extends NameValuePair> parameters) throws UnsupportedEncodingException {
		this(parameters, HTTP.DEFAULT_CONTENT_CHARSET);
	}
}
