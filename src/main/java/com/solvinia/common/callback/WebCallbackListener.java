package com.solvinia.common.callback;

/**
 * Callbacks from a page shown in a WebView back to the screen that hosts it.
 */
public interface WebCallbackListener {

	void onSubmitReturn(int taskId, String message, String response);

	void onJSCallbacks(int taskId, String message, int errorCode, String response);

	void jumpToPersonDynamic();
}
