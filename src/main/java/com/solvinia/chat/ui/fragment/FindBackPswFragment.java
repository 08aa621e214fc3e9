/*
 * Hosts the password-recovery web page in a JavaScript-enabled WebView and exposes this fragment
 * to it as pickPersonManager. reportError shows the page's message as a toast. success hands the
 * account name and password back to the calling activity with RESULT_OK and finishes it, showing
 * no toast.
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
import com.solvinia.chat.ui.group.FindBackPswPresenter;
import com.huhoochat.R;

public class FindBackPswFragment extends ControlFragment {

    private FindBackPswPresenter findBackPswControl;
    private WebView wvFindBackPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findBackPswControl = new FindBackPswPresenter();
        setControl(findBackPswControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_fragment_find_back_psw;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        TextView tvTitle = (TextView) view.findViewById(R.id.id_title);
        tvTitle.setText(R.string.forget_psw_title);
        wvFindBackPwd = (WebView) view.findViewById(R.id.wv_forget_pwd);
        wvFindBackPwd.getSettings().setDefaultTextEncodingName("UTF-8");
        // The WebView keeps neither passwords nor form data.
        wvFindBackPwd.getSettings().setSavePassword(false);
        wvFindBackPwd.getSettings().setSaveFormData(false);
        wvFindBackPwd.getSettings().setJavaScriptEnabled(true);
        wvFindBackPwd.loadUrl(getResources().getString(R.string.find_psw_url));
        // Here the interface is added after loadUrl is called.
        wvFindBackPwd.addJavascriptInterface(this, "pickPersonManager");
    }

    /**
     * Invoked by page script on a WebView background thread.
     */
    @JavascriptInterface
    public void reportError(String error) {
        showShortToast(error);
    }

    /**
     * Unlike the register screens, this shows no toast before returning the result.
     */
    @JavascriptInterface
    public void success(String username, String password) {
        Intent intent = new Intent();
        // The result uses the same extras, user_account and user_pwd, as the register screens.
        intent.putExtra("user_account", username);
        intent.putExtra("user_pwd", password);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
