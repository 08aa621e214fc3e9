/*
 * Searches for a user by phone number and opens that user's profile. searchFriend stores the
 * keyword in a static field and sends the search with a SearchResultHandler. The handler shows a
 * loading dialog on start and dismisses it on finish. On success it parses the JSON reply into a
 * UserInfo, choosing the display name from local data first, then from the server reply, and last
 * from a masked form of the typed number.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.http.bean.SearchFriendsResult;
import com.solvinia.chat.http.contact.ContactRequests;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import org.apache.http.Header;

public class AddFriendsFragment extends ControlFragment implements View.OnClickListener {

    /**
     * Static, and written just before each request, so the handler reads the keyword of the latest
     * search made from any instance.
     */
    static String lastKeyword;
    private Button searchButton;
    private EditText searchInput;
    private Dialog loadingDialog;

    /**
     * Static nested class that reaches the fragment only through getFragment().
     */
    private static class SearchResultHandler extends HttpResponseHandlerFragment<AddFriendsFragment> {

        public SearchResultHandler(AddFriendsFragment target) {
            super(target);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Stored on the fragment so that onFinish can dismiss it.
            getFragment().loadingDialog = LoadingDialog.show(getFragment().getActivity(), null);
            getFragment().loadingDialog.show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);

            // Decodes the body with the platform default charset.
            SearchFriendsResult result = JsonUtil.fromJson(new String(responseBody), SearchFriendsResult.class);
            if (result != null) {

                // A result other than "1" only shows the server message or a fallback. Processing
                // still goes on to the checks below.
                if (!result.getResult().equals("1")){
                    String message = TextUtils.isEmpty(result.getMessage()) ?  "查找失败":result.getMessage();
                    getFragment().showShortToast(message);
                }

                // Without an extended object and a non-empty id there is no user to open.
                if(result.getExtendObject() == null){
                    getFragment().showShortToast("查找失败");
                    return;
                }

                if (TextUtils.isEmpty(result.getExtendObject().getId())){
                    getFragment().showShortToast("查找失败");
                    return;
                }

                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(Long.valueOf(result.getExtendObject().getId()));
                userInfo.setAvatar(result.getExtendObject().getFaceLogo());

                // Name priority is the local worker record, then the roster entry, then the
                // server's full name, then the masked keyword. If none applies, the name stays
                // unset.
                WorkerInfo workerInfo = DbQueries.getWorkerInfoByUserId(Long.valueOf(result.getExtendObject().getId()));
                if(workerInfo == null){
                    Roster roster = DbQueries.getRoster(result.getExtendObject().getId());
                    if (roster == null) {
                        if (result.getDetail() == null) {
                            // Only an 11-character keyword made entirely of digits is masked. For
                            // example, "12345678901" qualifies and "123-4567-890" does not.
                            if (lastKeyword.length() == 11 && lastKeyword.trim().matches("[0-9]+")) {
                                userInfo.setRealName(ViewUtil.maskPhone(lastKeyword));
                            }
                        } else {
                            if (result.getDetail().getFullName() == null || result.getDetail().getFullName().isEmpty()) {
                                if (lastKeyword.length() == 11 && lastKeyword.trim().matches("[0-9]+")) {
                                    userInfo.setRealName(ViewUtil.maskPhone(lastKeyword));
                                }
                            } else {
                                userInfo.setRealName(result.getDetail().getFullName());
                            }

                        }
                    }else{
                        userInfo.setRealName(roster.getRosterDisplayName());
                    }
                }else {
                    userInfo.setRealName(workerInfo.getFullname());
                }
                // The profile screen receives the UserInfo under the key "user_info".
                Intent intent = new Intent(getFragment().getActivity(), ActSolviniaProfile.class);
                intent.putExtra("user_info", userInfo);
                getFragment().getActivity().startActivity(intent);
           }else{
                getFragment().showShortToast("查找失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            getFragment().showShortToast("查找失败");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the loading dialog is closed either
            // way.
            if (getFragment().loadingDialog != null && getFragment().loadingDialog.isShowing()) {
                getFragment().loadingDialog.dismiss();
            }
        }

    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_add_friends;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        searchInput = (EditText) view.findViewById(R.id.id_et_search);
        searchButton = (Button) view.findViewById(R.id.id_search);

        searchInput.setHint("输入电话号码搜索好友");

        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_search:
            searchFriend(searchInput.getText().toString());
            break;
        }
    }

    public void searchFriend(String name) {
        // Empty input shows a prompt and sends nothing.
        if (TextUtils.isEmpty(name)) {
            showShortToast("请输入手机号码进行搜索");
        } else {
            // Saved before the request so the handler can use it to mask the number.
            lastKeyword = name;
            ContactRequests.searchFriends(name, new SearchResultHandler(this), getActivity());
        }
    }

}
