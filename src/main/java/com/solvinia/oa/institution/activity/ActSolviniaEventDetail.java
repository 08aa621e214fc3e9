/*
 * Loads an event page, built from the "id" intent extra and AppState.selectedCorpId, into a
 * JavaScript-enabled WebView that keeps link navigation inside itself. Of the WebCallbackListener
 * methods, only onSubmitReturn carries @JavascriptInterface, so on API 17 and later it is the only
 * one the page can call; it toasts the message it is given. The page's console output is written
 * to the log.
 */
package com.solvinia.oa.institution.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.callback.WebCallbackListener;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

/**
 * Shows an event page in a WebView and exposes this activity to the page's JavaScript as
 * "SolviniaJSCallBacks".
 */
public class ActSolviniaEventDetail extends ActSolviniaFragmentBase implements WebCallbackListener {

	private WebView webView;

	private String eventId;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oa_act_institution_event_detail);
		// May be null when the extra is missing; it is passed to buildShowActUrl as is.
		eventId = this.getIntent().getStringExtra("id");
		webView = (WebView) this.findViewById(R.id.webview);

		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("活动详情");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new UrlWebViewClient());
		// Registered before loadUrl, so the interface object is already present when the page's
		// scripts run.
		webView.addJavascriptInterface(this, "SolviniaJSCallBacks");
		webView.setWebChromeClient(new ConsoleLogChromeClient());
		webView.loadUrl(EventRequest.buildShowActUrl(eventId, String.valueOf(AppState.selectedCorpId)));
	}

	@JavascriptInterface
	@Override
	public void onSubmitReturn(int action, String msg, String tagRecId) {
		ToastUtils.show(msg);
	}

	@Override
	public void onJSCallbacks(int targetId, String targetType, int counts, String title) {
		
	}

	@Override
	public void jumpToPersonDynamic() {
		
	}

	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	}
	
	class ConsoleLogChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage console) {
			// you may print the line number and message
			Log.i("MYWEBVIEW", String.format("%s @ %d: %s", console.message(), console.lineNumber(), console.sourceId()));
			// Returning true marks the message as handled once it has been logged as "message @
			// line: source".
			return true;
		}
	}
}
