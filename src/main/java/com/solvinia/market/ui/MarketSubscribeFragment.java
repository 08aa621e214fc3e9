/*
 * Collects and submits a sign-up for one market activity. setUpView reads the activity id from the
 * hosting intent and fills in the name, phone and company. It takes these from the user session,
 * the selected corp's worker record and the current corp, then limits the company field's length
 * with LengthLimitWatcher. Pressing submit reads the current texts and sends them with the user
 * and activity ids through MarketApi.submitSignup. SubscribeResponseHandler shows the server's
 * message and closes the screen when the reply status is 1.
 */
package com.solvinia.market.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.config.AppState;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketSubscribeRes;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import org.apache.http.Header;

/**
 * 提交报名信息界面
 */
public class MarketSubscribeFragment extends ControlFragment implements View.OnClickListener {
    /**
     * Key under which MarketInfoDetailFragment passes the activity id.
     */
    public static final String EXTRA_ACTIVITY_ID = "_market_activity_id";
    /**
     * Longest company name the field keeps; LengthLimitWatcher cuts longer input down to this
     * length.
     */
    public static final int MAX_CORP_LENGTH = 25;

    private String userId = "";
    private String activityId = "";
    private String userName = "";
    private String userPhone = "";
    private String corpName = "";

    private TextView userNameView;
    private TextView userPhoneView;
    private EditText corpEdit;
    private Button submitButton;


    @Override
    protected int getInflateLayout() {
        return R.layout.market_frag_activity_register;
    }

    @Override
    protected void setUpView(View root) {

        if( getActivity().getIntent() != null ){
            activityId = getActivity().getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        }

        setBackButton(root.findViewById(R.id.id_back));
        ((TextView) root.findViewById(R.id.id_title)).setText(R.string.market_subscribe_register);

        userNameView = (TextView) root.findViewById(R.id.tv_user_name);
        userPhoneView = (TextView) root.findViewById(R.id.tv_user_phone);
        corpEdit = (EditText) root.findViewById(R.id.tv_user_corp);
        submitButton = (Button) root.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The watcher is added before the company name is filled in below, so a filled-in name
        // longer than 25 characters is cut as well.
        corpEdit.addTextChangedListener(new LengthLimitWatcher(corpEdit, MAX_CORP_LENGTH));
        corpEdit.setSelection(corpEdit.length());

        if( !TextUtils.isEmpty(String.valueOf(UserSession.getInstance().getUserId())) )
            userId = UserSession.getInstance().getUserId() + "";

        // The selected worker's full name takes precedence: if the worker exists with an empty full name,
        // the field is left unset and the session user name is not used.
        if( DbQueries.getWorkerInfo(AppState.selectedCorpId) == null ){
            if( !TextUtils.isEmpty(UserSession.getInstance().getUserName()) )
                userNameView.setText(UserSession.getInstance().getUserName());
        } else if ( !TextUtils.isEmpty(DbQueries.getWorkerInfo(AppState.selectedCorpId).getFullname()) ) {
            userNameView.setText(DbQueries.getWorkerInfo(AppState.selectedCorpId).getFullname());
        }

        // The session account is shown as the phone number.
        if ( !TextUtils.isEmpty(UserSession.getInstance().getAccount()) )
            userPhoneView.setText(UserSession.getInstance().getAccount());

        // The company's full name is preferred and its short name is the fallback. With neither
        // name, or no current corp, the field stays empty for the user to fill in.
        if( AppState.currentCorp != null && !TextUtils.isEmpty(AppState.currentCorp.getFullName()) )
            corpEdit.setText(AppState.currentCorp.getFullName());
        else if( AppState.currentCorp != null && !TextUtils.isEmpty(AppState.currentCorp.getShortName()) )
            corpEdit.setText(AppState.currentCorp.getShortName());
    }


    @Override
    public void onClick(View view) {

        // Only the submit button is registered with this listener, so the view is not checked.
        // Values are read at submit time, so edits made after the fields were filled in are sent,
        // with surrounding spaces trimmed.
        userName = userNameView.getText().toString().trim();
        userPhone = userPhoneView.getText().toString().trim();
        corpName = corpEdit.getText().toString().trim();

        MarketApi.submitSignup(userId,
                activityId,
                userName,
                userPhone,
                corpName,
                new SubscribeResponseHandler(this), getActivity());

    }


    class SubscribeResponseHandler extends HttpResponseHandlerFragment<MarketSubscribeFragment> {

        public SubscribeResponseHandler(MarketSubscribeFragment control) {
            super(control);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (responseBody != null) {
                MarketSubscribeRes subscribeRes = JsonUtils.fromJson(new String(responseBody),
                        MarketSubscribeRes.class);
                // A status of 1 counts as success: the message is shown and the screen closes. Any
                // other status shows the message and leaves the form open for another try. A body
                // that does not parse shows nothing.
                if ( subscribeRes != null && subscribeRes.getStatus() == 1) {
                    showShortToast(subscribeRes.getInfo());
                    getActivity().finish();
                } else if ( subscribeRes != null ) {
                    showShortToast(subscribeRes.getInfo());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * EditText长度限制
     */
    class LengthLimitWatcher implements TextWatcher {
        private EditText editText;
        private int maxLength;

        public LengthLimitWatcher(EditText editText, int maxLength) {
            this.editText = editText;
            this.maxLength = maxLength;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the whole text after every change. When it is longer than maxLength, it is
            // cut to its first maxLength characters; with a limit of 25, pasting to a total of 30
            // keeps the first 25.
            Editable editable = editText.getText();
            int length = editable.length();

            if( length > maxLength ){
                showShortToast("输入字符不得超过" + maxLength ) ;
                int selectEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0,maxLength);
                // setText calls this watcher again, but the new length equals maxLength, so the
                // check fails and the recursion stops.
                editText.setText(newStr);
                editable = editText.getText();

                int newLen = editable.length();
                // The cursor keeps its old position unless that lies past the cut text. A cursor
                // at 10 stays at 10, while an end cursor at 30 is moved back to 25.
                if(selectEndIndex > newLen)
                    selectEndIndex = editable.length();

                Selection.setSelection(editable, selectEndIndex);
            }

        }


    }


}
