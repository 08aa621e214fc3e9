/*
 * Shows one service item page in a WebView with JavaScript enabled. The page is chosen by the
 * activity's "id" extra and AppState.selectedCorpId. Links on the same host as
 * ServiceRequest.showServiceItemUrl, over http or https, stay in the WebView; any other URL is
 * handed to the system as an ACTION_VIEW intent. onSubmitReturn, the one method here marked
 * @JavascriptInterface, shows the data a page sends as a toast.
 */
package com.solvinia.oa.institution.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.config.AppState;
import com.solvinia.common.callback.WebCallbackListener;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.institution.request.ServiceRequest;
import com.huhoochat.R;

/**
 * Shows one service item's page in a WebView and exposes this fragment to page scripts as
 * "SolviniaJSCallBacks".
 */
public class PrivilegeServiceDetailFragment extends ControlFragment implements
		WebCallbackListener {
	private int id;

	private WebView wbServiceDetail;

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_service_detail;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void setUpView(View view) {
		// Falls back to id 3 when the launching intent has no "id" extra.
		id = getActivity().getIntent().getIntExtra("id", 3);

		setBackButton(view.findViewById(R.id.id_back));
		((TextView) view.findViewById(R.id.id_title)).setText("服务详情");
		wbServiceDetail = (WebView) view.findViewById(R.id.wv_service_detail);

		WebSettings webSettings = wbServiceDetail.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Passwords and form data typed into the page are not kept by the WebView.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);

		// On API 17 and later, scripts can only call methods marked @JavascriptInterface. Here
		// that is onSubmitReturn; the other two callback methods are not marked.
		wbServiceDetail.addJavascriptInterface(this, "SolviniaJSCallBacks");
		wbServiceDetail.setWebChromeClient(new DetailChromeClient());
		wbServiceDetail.setWebViewClient(new DetailWebViewClient());
		wbServiceDetail.loadUrl(ServiceRequest.buildShowServiceItemUrl(id,
				AppState.selectedCorpId));
	}

	class DetailChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Logs the message, its line and its source. Returning true tells the WebView the
			// message is handled.
			Log.d("JSCallBacks", String.format("%s @ %d: %s", consoleMessage
					.message(), consoleMessage.lineNumber(), consoleMessage
					.sourceId()));
			return true;
		}
	}

	private class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri target = Uri.parse(url);
			if (isServiceHost(target)) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, target));
			} catch (ActivityNotFoundException e) {
				Log.w("JSCallBacks", "No activity for " + url);
			}
			return true;
		}

		private boolean isServiceHost(Uri target) {
			String scheme = target.getScheme();
			// The host is compared without regard to case, and only http or https pass. A mailto:
			// or tel: URL has no host, so it fails the check and is sent out as an intent.
			String host = Uri.parse(ServiceRequest.showServiceItemUrl).getHost();
			return host != null && host.equalsIgnoreCase(target.getHost())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		}

	}

	@JavascriptInterface
	@Override
	public void onSubmitReturn(int resultCode, String data, String extendData) {
		// Called by page scripts; data is shown as it was sent.
		ToastUtils.show(data);
	}

	@Override
	public void onJSCallbacks(int id, String functionName, int status,
			String data) {

	}

	@Override
	public void jumpToPersonDynamic() {

	}

}
