package com.solvinia.android.http.client;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The shared HTTP client; safe across threads through its thread-safe connection manager.
 */
public class ThreadSafeHttpClient extends DefaultHttpClient {

	public ThreadSafeHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}
}
