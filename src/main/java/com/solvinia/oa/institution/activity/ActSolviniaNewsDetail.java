/*
 * Shows one news item as a web page. The "id" intent extra goes to EventRequest.buildShowInfoUrl,
 * and the result loads in a JavaScript-enabled WebView laid out as a single column. Unlike the
 * event detail page, no JavaScript interface is registered, so the page cannot call back into the
 * app.
 */
package com.solvinia.oa.institution.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

/**
 * [资讯详情]
 * 
 */
public class ActSolviniaNewsDetail extends ActSolviniaFragmentBase {

	private WebView webView;

	private String newsId;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oa_act_institution_news_detail);
		
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("资讯详情");

		// Null when the extra is missing; it is passed to the URL builder unchanged.
		newsId = this.getIntent().getStringExtra("id");
		webView = (WebView) this.findViewById(R.id.webview);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new NewsWebViewClient());
		webView.loadUrl(EventRequest.buildShowInfoUrl(newsId));
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link loading inside this WebView.
			return false;
		}
	}

}
