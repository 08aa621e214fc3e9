/*
 * Hosts the personal sign-up web page in a JavaScript-enabled WebView and exposes this fragment to
 * it as pickPersonManager. A WebChromeClient copies the page's console output to the log. The page
 * calls reportError to show a toast. It calls success to log the username and return the username
 * and password to the calling activity as RESULT_OK, which then finishes.
 */
package com.solvinia.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.group.RegisterPresenter;
import com.huhoochat.R;

public class PersonRegisterFragment extends ControlFragment {

    private RegisterPresenter personRegisterControl;
    private WebView wvPersonRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personRegisterControl = new RegisterPresenter();
        setControl(personRegisterControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_person_register;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        TextView tvTitle = (TextView) view.findViewById(R.id.id_title);
        tvTitle.setText(R.string.person_register_title);
        wvPersonRegister = (WebView) view.findViewById(R.id.wv_person_register);
        wvPersonRegister.getSettings().setDefaultTextEncodingName("UTF-8");
        // The WebView keeps neither passwords nor form data.
        wvPersonRegister.getSettings().setSavePassword(false);
        wvPersonRegister.getSettings().setSaveFormData(false);
        wvPersonRegister.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the object is present when the page loads.
        wvPersonRegister.addJavascriptInterface(this, "pickPersonManager");
        wvPersonRegister.setWebChromeClient(new ConsoleLogClient());
        // The channel parameter is joined with "&", so the URL resource must already contain a
        // query string.
        wvPersonRegister.loadUrl(getResources().getString(R.string.personal_register_url) + "&channel_id=110");
    }

    /**
     * Invoked by page script on a WebView background thread.
     */
    @JavascriptInterface
    public void reportError(String error) {
        showShortToast(error);
    }

    @JavascriptInterface
    public void success(String username, String password) {
        // Only the username is logged, never the password.
        Log.d("PersonRegisterFragment", "username:" + username);
        Intent intent = new Intent();
        intent.putExtra("user_account", username);
        // The caller reads user_account and user_pwd from the result intent.
        intent.putExtra("user_pwd", password);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Inner class that sends the page's console messages to the Android log under the tag
     * JSCallBacks.
     */
    class ConsoleLogClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs in the form "message @ line: source". Returning true marks each console message
            // as handled.
            Log.d("JSCallBacks", String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
            return true;
        }
    }
}
