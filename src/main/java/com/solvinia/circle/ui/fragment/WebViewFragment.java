/*
 * Shows a page in an embedded WebView under an optional title, with a progress bar and a button
 * that, after a confirmation dialog, opens the same URL in an outside app through ACTION_VIEW. The
 * URL and title come from the arguments and are read in setUpView, just before setupWebView loads
 * the page. Links clicked inside the page keep loading in the same view.
 */
package com.solvinia.circle.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.huhoochat.R;

public class WebViewFragment extends ControlFragment {

    private WebView webView;
    private View moreButton;
    private ProgressBar progressBar;
    private String url;
    private String title;

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.url = url;
        fragment.title = title;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.common_frag_webview;
    }

    @Override
    protected void setUpView(View contentView) {
        // Arguments are read again here because a recreated fragment keeps only its arguments. The
        // fields set in newInstance would be null.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            title = args.getString("title");
        }
        webView = (WebView) contentView.findViewById(R.id.webView);
        moreButton = contentView.findViewById(R.id.topbar_more);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

        setBackButton(contentView.findViewById(R.id.id_back));
        // A null title leaves the title view as the layout defines it.
        if (title != null) {
            TextView titleView = (TextView) contentView.findViewById(R.id.id_title);
            titleView.setText(title);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(WebViewFragment.this.getActivity(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Builds the outside-app intent from the same URL the WebView loaded.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        WebViewFragment.this.startActivity(intent);
                    }
                }, "是否在浏览器中打开?", null, "取消", "确定", false).showDialog();
            }
        });

        setupWebView();
    }

    private void setupWebView() {
        webView.loadUrl(url);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new UrlClient());
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Together, the wide viewport and overview mode zoom the page out to fit the view's width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    private class UrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each new URL itself instead of handing it to
            // another app.
            return false;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar stays on screen while progress is below 100 and hides at 100. It reappears
            // if a later load reports less than 100.
            if (newProgress == 100) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
