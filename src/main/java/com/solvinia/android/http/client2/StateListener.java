/*
 * Callback for upload state and progress, pushed by StateNotifier to its registered listeners.
 */
package com.solvinia.android.http.client2;

public interface StateListener {
	
	public void onStateChanged(String context);
	
	public void onProgressChanged(String context, long progress);
}
