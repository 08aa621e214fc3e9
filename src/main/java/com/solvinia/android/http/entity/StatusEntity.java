package com.solvinia.android.http.entity;

import org.apache.http.HttpEntity;

/**
 * Immutable pair of an HTTP status code and the response entity that came with it.
 */
public class StatusEntity {
	
	private final int statusCode;
	private final HttpEntity entity;

	public StatusEntity(final int statusCode, final HttpEntity entity) {
		this.statusCode = statusCode;
		this.entity = entity;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public HttpEntity getEntity() {
		return entity;
	}
}
