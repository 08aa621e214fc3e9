/*
 * Shows a web page in a WebViewFragment titled 详情, taking the address from the intent's "URL"
 * extra; LinkWaveContent is one screen that starts it this way.
 */
package com.solvinia.circle.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.WebViewFragment;
import com.huhoochat.R;

/**
 * 打开圈子的网页。
 * 
 */
public class ActSolviniaCircleWebView extends ActSolviniaFragmentBase {

  private WebViewFragment webViewFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_act_fragment_container);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
    }
    // The "URL" extra is the full page address handed unchanged to the fragment.
    String url = intent.getStringExtra("URL");
    if (url == null) {
      finish();
    }

    // The fragment is attached only on a fresh start; after recreation the fragment manager
    // restores it.
    if (savedInstanceState == null) {
      if (webViewFragment == null) {
        webViewFragment = WebViewFragment.newInstance(url, "详情");
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, webViewFragment).commit();
    }
  }

}
