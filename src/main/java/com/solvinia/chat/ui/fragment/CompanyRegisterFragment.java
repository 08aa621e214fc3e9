/*
 * Hosts the company sign-up web page in a WebView with JavaScript enabled, and exposes this
 * fragment to the page as the object pickPersonManager. The page calls reportError to show its
 * message as a toast. It calls success to confirm with a toast and return the new account name and
 * password to the calling activity as RESULT_OK, which then closes that activity.
 */
package com.solvinia.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.group.CompanyRegisterPresenter;
import com.huhoochat.R;

public class CompanyRegisterFragment extends ControlFragment {

    private CompanyRegisterPresenter companyRegisterControl;
    private WebView wvCorpRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyRegisterControl = new CompanyRegisterPresenter();
        setControl(companyRegisterControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_fragment_company_register;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        TextView tvTitle = (TextView) view.findViewById(R.id.id_title);
        tvTitle.setText(R.string.company_register_btn_text);
        wvCorpRegister = (WebView) view.findViewById(R.id.wv_corp_register);
        wvCorpRegister.getSettings().setDefaultTextEncodingName("UTF-8");
        // The WebView keeps neither passwords nor form data.
        wvCorpRegister.getSettings().setSavePassword(false);
        wvCorpRegister.getSettings().setSaveFormData(false);
        wvCorpRegister.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the object is present when the page loads.
        wvCorpRegister.addJavascriptInterface(this, "pickPersonManager");
        wvCorpRegister.loadUrl(getResources().getString(R.string.company_register_url));
    }

    /**
     * Called from page script on a WebView background thread, not on the main thread.
     */
    @JavascriptInterface
    public void reportError(String error) {
        showShortToast(error);
    }

    @JavascriptInterface
    public void success(String username, String password) {
        showShortToast("注册成功");
        Intent intent = new Intent();
        // The caller reads the result from the extras user_account and user_pwd.
        intent.putExtra("user_account", username);
        intent.putExtra("user_pwd", password);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
