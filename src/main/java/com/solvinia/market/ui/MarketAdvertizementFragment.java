/*
 * Shows a web page whose link and title arrive as extras on the hosting activity's intent.
 * setUpView reads both, binds the back button and title, then calls initWebView, which enables
 * JavaScript with UTF-8 as the default encoding, installs the two inner clients and loads the
 * link; the chrome client then drives the progress bar.
 */
package com.solvinia.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.huhoochat.R;

public class MarketAdvertizementFragment extends ControlFragment {
	/**
	 * Intent extra keys a caller puts on the hosting activity's intent to pass the page link and
	 * title.
	 */
	public static String advLinkKey = "adv_link";
	public static String advTitleKey = "adv_title";
	private WebView webView;
	private ProgressBar progressBar;
	private String url = "";
	private String title = "";
	private ImageView backButton;
	private TextView titleView;

	@Override
	protected int getInflateLayout() {
		return R.layout.market_advertize_layout;
	}

	@Override
	protected void setUpView(View view) {
		// getStringExtra returns null for a missing key, so both fields can end up null despite
		// their empty-string defaults.
		if (getActivity().getIntent() != null) {
			Intent intent = getActivity().getIntent();
			url = intent.getStringExtra(advLinkKey);
			title = intent.getStringExtra(advTitleKey);
		}
		backButton = (ImageView) view.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) view.findViewById(R.id.id_title);
		titleView.setText(title);
		
		progressBar = (ProgressBar) view.findViewById(R.id.pb_market_product_detail);
		webView = (WebView) view.findViewById(R.id.wv_market_product_detail);
		initWebView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings wbSet = webView.getSettings();
		wbSet.setDefaultTextEncodingName("UTF-8");
		wbSet.setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdvertWebViewClient());
		webView.setWebChromeClient(new AdvertWebChromeClient());
		// TextUtils.isEmpty treats null and "" alike, so a missing or empty link shows an error
		// toast and nothing is loaded.
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		}else{
			showShortToast("糟糕，出错了！");
		}
	}

	private class AdvertWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	private class AdvertWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Progress runs 0 to 100; the bar hides at 100 and reappears when a new load reports
			// less, e.g. 30 after following a link.
			if (newProgress == 100) {
				if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
			} else {
				if (progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		}
	}
}
