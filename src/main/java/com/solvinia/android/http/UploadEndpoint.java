/*
 * Describes a request target as a path, which may hold #key# placeholders, plus the HttpMethod
 * that builds the request; three POST upload endpoints are predefined.
 */
package com.solvinia.android.http;

import com.solvinia.android.http.client.HttpMethod;
import com.solvinia.android.util.HashCodeUtil;

public class UploadEndpoint {
	
	public static final UploadEndpoint AVATAR_UPLOAD = new UploadEndpoint("/upload/avatar/", HttpMethod.POST);
	public static final UploadEndpoint IMAGE_UPLOAD = new UploadEndpoint("/upload/img/", HttpMethod.POST);
	public static final UploadEndpoint VOICE_UPLOAD = new UploadEndpoint("/upload/voice/", HttpMethod.POST);
	
	private HttpMethod method;
	protected String path;
	
	public UploadEndpoint(String path, HttpMethod method) {
		this.path = path;
		this.method = method;
	}
	
	public HttpMethod getMethod() {
		return method;
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Equality and hashing use only the path, so two endpoints with the same path but different
	 * methods are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UploadEndpoint)) {
			return false;
		}
		UploadEndpoint ep = (UploadEndpoint)o;
		return ep.getPath().equals(path);
	}
	
	@Override
	public int hashCode() {
		return HashCodeUtil.combine(23, path);
	}
}
