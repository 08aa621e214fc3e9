/*
 * Shows a user's profile as a web page in a WebView, with chat, add, delete, accept and reject
 * buttons below it. setData must run before onCreate, because onCreate picks the panel from the
 * pending-request flag and reads the user's id. setUpView loads a signed URL built from userInfo
 * and remark; when the name is empty it first fetches the user info and loads the page through
 * messageHandler once the reply or an error arrives. Calling setFriendState starts two chained
 * loaders, corps first and then the user's worker records, which set isInVisibleCorp and so decide
 * whether chat is offered.
 */
package com.solvinia.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.GetUserInfosRes;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaAddRoster;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.group.FriendDetailFragment;
import com.solvinia.chat.ui.group.FriendRequestFragment;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.callback.WebCallbackListener;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonDetailFragment extends ControlFragment implements View.OnClickListener, WebCallbackListener {

    /**
     * Intent extra with the remark to show; when it is missing or empty, onCreate falls back to
     * the remark stored in the local roster.
     */
    public static final String EXTRA_REMARK = "remark";

    /**
     * Intent extra; when true, jumpToPersonDynamic finishes the activity instead of opening the
     * personal home page.
     */
    public static final String EXTRA_IS_FROM_CIRCLE = "_is_from_circle";

    /**
     * Filled by the worker loader from the comma-separated "all_ins_visibles" preference.
     */
    private String[] visibleInsIds;

    /**
     * Static, so it is read once when the class loads. It is the base of every URL from buildUrl
     * and the prefix that isDetailPageUrl matches against.
     */
    private static final String personDetailUrl = AppContextHolder.get().getString(R.string.person_detail_url);

    private UserInfo userInfo;

    private long conversationId;

    /**
     * Set from setData's isPendingRequest. It chooses FriendRequestFragment over
     * FriendDetailFragment in onCreate.
     */
    private boolean useAlternatePanel;

    /**
     * Receives the delete, accept and reject actions from onClick.
     */
    private FriendDetailFragment panel;

    private ImageView backButton;

    private WebView webView;

    private Button chatButton;

    private Button addButton;

    private Button deleteButton;

    private Button acceptButton;

    private Button rejectButton;

    private LinearLayout bottomLayout;

    private ImageView iconView1;

    private ImageView iconView2;

    private ImageView iconView3;

    /**
     * Set by setPendingRequest. onClick skips the accept and reject calls to the panel when it is
     * -1.
     */
    private long pendingRequestId;

    /**
     * Created only when the name has to be fetched first; messageHandler dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * Only ever set to true, by the worker loader. Read by updateChatButton and hasVisibleCorp.
     */
    private boolean isInVisibleCorp;

    // Input of the MD5 sign parameter; the tail after the uid is the signing salt.
    private String signFormat = "name=%s&remark=%s&uid=%dYOUR_SIGN_SALT";

    private String remark = "";

    private boolean isFromCircle = false;

    /**
     * Set by setFriendState. With isInVisibleCorp it decides whether updateChatButton shows chat.
     */
    private boolean isFriend;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * WebView load runs there whatever thread the fetch callbacks use.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for both success and error, so the dialog never outlives the fetch; msg.what is
            // ignored.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Reads the field, which onResponse may have just replaced with the fetched user.
            webView.loadUrl(buildUrl(userInfo));
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userInfo and useAlternatePanel come from setData, which must already have run; the
        // roster lookup below dereferences userInfo.
        if (useAlternatePanel) {
            panel = new FriendRequestFragment();
        } else {
            panel = new FriendDetailFragment();
        }
        panel.setUserInfo(userInfo, conversationId);
        setControl(panel);
        // Assumes the host intent carries an extras bundle.
        remark = getActivity().getIntent().getExtras().getString(EXTRA_REMARK, "");
        if (null == remark || remark.isEmpty()) {
            // The roster is keyed by the user id as a string; only a non-empty roster remark
            // replaces the empty one.
            Roster roster = DbQueries.getRoster("" + userInfo.getUserId());
            if (roster != null && roster.getRemark() != null && !roster.getRemark().isEmpty()) {
                remark = roster.getRemark();
            }
        }
        if (null != getActivity().getIntent() && getActivity().getIntent().hasExtra(EXTRA_IS_FROM_CIRCLE)) {
            isFromCircle = getActivity().getIntent().getBooleanExtra(EXTRA_IS_FROM_CIRCLE, false);
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_person_detail;
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    protected void setUpView(View contentView) {
        backButton = (ImageView) contentView.findViewById(R.id.id_back);
        setBackButton(backButton);
        TextView title = (TextView) contentView.findViewById(R.id.id_title);
        title.setText(R.string.user_info);

        chatButton = (Button) contentView.findViewById(R.id.id_friend_opt_chat);
        addButton = (Button) contentView.findViewById(R.id.id_friend_opt_add);
        deleteButton = (Button) contentView.findViewById(R.id.id_friend_opt_delete);
        acceptButton = (Button) contentView.findViewById(R.id.id_friend_opt_accept);
        rejectButton = (Button) contentView.findViewById(R.id.id_friend_opt_reject);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        iconView1 = (ImageView) contentView.findViewById(R.id.iv_01);
        iconView2 = (ImageView) contentView.findViewById(R.id.iv_02);
        iconView3 = (ImageView) contentView.findViewById(R.id.iv_03);
        bottomLayout.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        chatButton.setOnClickListener(this);

        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this);

        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        acceptButton.setVisibility(View.GONE);
        acceptButton.setOnClickListener(this);

        rejectButton.setVisibility(View.GONE);
        rejectButton.setOnClickListener(this);

        iconView1.setVisibility(View.GONE);
        iconView2.setVisibility(View.GONE);
        iconView3.setVisibility(View.GONE);

        webView = (WebView) contentView.findViewById(R.id.wv_person_detail);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        // JavaScript is needed for the bridge below. The page can call this fragment's
        // @JavascriptInterface methods, such as jumpToPersonDynamic, under the name
        // "SolviniaJSCallBacks".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(PersonDetailFragment.this, "SolviniaJSCallBacks");
        webView.setWebChromeClient(new ConsoleLogChromeClient());
        webView.setWebViewClient(new UrlOverrideWebViewClient());
        // The URL and its sign include the name, so an empty name is fetched before the first
        // load.
        if (TextUtils.isEmpty(userInfo.getName())) {
            loadingDialog = LoadingDialog.show(getActivity(), "正在加载");
            loadingDialog.show();

            ProcessorRegistry.getInstance().getOrCreateProcessor(UserInfoProcessor.class).getUserInfosWithFlag(Collections.singletonList(userInfo.getUserId()), new ResponseCallback() {

                @Override
                public void onResponse(Message2 packet) throws Exception {
                    // Only a packet with cmd 32 is parsed and triggers the load.
                    if (packet.getCmd() == 32) {
                        GetUserInfosRes res = JsonUtil.fromJson(packet.getData(), GetUserInfosRes.class);
                        // On a null or empty result the original userInfo is kept, and the page
                        // still loads with it.
                        if (res != null && CollectionUtils.isNotEmpty(res.getUserInfoList())) {
                            userInfo = res.getUserInfoList().get(0);
                        }
                        messageHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onError(String errorMessage, Object signal, int errorCode) {
                    // An error still dismisses the dialog and loads the page with the data already
                    // held.
                    messageHandler.sendEmptyMessage(1);
                    showShortToast("抱歉,未能获取个人详情~");
                }
            });

        } else {
            webView.loadUrl(buildUrl(userInfo));
        }

    }

    /**
     * Must be called before the fragment's onCreate. isPendingRequest selects the request panel.
     */
    public void setData(UserInfo userInfo, long conversationId, boolean isPendingRequest) {
        this.userInfo = userInfo;
        this.useAlternatePanel = isPendingRequest;
        this.conversationId = conversationId;
    }

    /**
     * Only replaces the field; the panel and the page are left as they are.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Chat is offered only for another user who is in a visible corp or is a friend. Viewing one's
     * own profile hides it even when isFriend is true.
     */
    private void updateChatButton() {
        if (userInfo == null) {
            chatButton.setVisibility(View.GONE);
        } else {
            if (UserSession.getInstance().getUserId() != userInfo.getUserId() && isInVisibleCorp) {
                chatButton.setVisibility(View.VISIBLE);
            } else if (UserSession.getInstance().getUserId() != userInfo.getUserId() && isFriend) {
                chatButton.setVisibility(View.VISIBLE);
            } else {
                chatButton.setVisibility(View.GONE);
            }
        }
    }

    public void openSocialHome() {
        Intent intent = new Intent(getActivity(), ActSolviniaMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("if_show_SOCIAL", true);
        startActivity(intent);
    }

    /**
     * The friend branch shows chat at once. Once the loaders finish, updateChatButton settles it
     * again, and the non-friend branch leaves it for that step. Accept and reject are always
     * hidden here.
     */
    public void setFriendState(boolean isFriend) {
        this.isFriend = isFriend;
        if (!isFriend) {
            addButton.setVisibility(View.VISIBLE);
            iconView1.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.VISIBLE);
            iconView2.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        acceptButton.setVisibility(View.GONE);
        iconView3.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);

        // The loader id is scoped to the activity's loader manager. A repeat initLoader with the
        // same id reuses the existing loader instead of starting a new query.
        getActivity().getSupportLoaderManager().initLoader(R.id.id_loader_corps_person_page, null, corpLoaderCallbacks);
    }

    /**
     * Shows the bottom bar right away with only accept and reject, and hides add and delete.
     */
    public void setPendingRequest(long requestId) {
        this.pendingRequestId = requestId;
        bottomLayout.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.VISIBLE);
        rejectButton.setVisibility(View.VISIBLE);
        iconView3.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * The sign is computed from the field this.userInfo, and the params from the argument. Every
     * call here passes the field, so the two agree.
     */
    private String buildUrl(UserInfo userInfo) {
        RequestParams params = new RequestParams();
        try {
            // For name "Ann", an empty remark and uid 42, the MD5 input is
            // "name=Ann&remark=&uid=42" followed by the salt.
            String sign = CryptoUtil.md5(String.format(signFormat, this.userInfo.getName(), remark, this.userInfo.getUserId()));
            params.put("uid", String.valueOf(userInfo.getUserId()));
            params.put("name", userInfo.getName());
            params.put("remark", remark);
            params.put("sign", sign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return personDetailUrl + "?" + params.toString();
    }

    /**
     * Sends page console output to logcat; returning true marks each message as handled.
     */
    class ConsoleLogChromeClient extends WebChromeClient {
        public ConsoleLogChromeClient() {
            super();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("JSCallBacks", String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));

            return true;
        }
    }

    // Keeps the detail page in the WebView and opens any other link externally.
    private class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverrideUrl = false;
            if (isDetailPageUrl(url)) {
                isOverrideUrl = false;
            } else {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(i);
                isOverrideUrl = true;
            }
            return isOverrideUrl;
        }

        /**
         * Scheme and authority must match case-insensitively, and the path must start with the
         * base path; the query is ignored. With the same scheme and host and a base path of /p, a
         * target path of /p/x matches, while a different scheme or host never does.
         */
        private boolean isDetailPageUrl(String url) {
            Uri base = Uri.parse(personDetailUrl);
            Uri target = Uri.parse(url);
            // A base with no scheme or authority matches nothing, so every link opens externally.
            if (base.getScheme() == null || !base.getScheme().equalsIgnoreCase(target.getScheme())) {
                return false;
            }
            if (base.getEncodedAuthority() == null || !base.getEncodedAuthority().equalsIgnoreCase(target.getEncodedAuthority())) {
                return false;
            }
            String basePath = base.getEncodedPath() == null ? "" : base.getEncodedPath();
            String path = target.getEncodedPath() == null ? "" : target.getEncodedPath();
            return path.startsWith(basePath);
        }

    }

    @Override
    public void onSubmitReturn(int taskId, String message, String response) {

    }

    @Override
    public void onJSCallbacks(int taskId, String message, int errorCode, String response) {

    }

    @Override
    public void onClick(View v) {
        // Chat is tested in its own if. The ids differ, so at most one branch of the chain below
        // also runs.
        if (v.getId() == R.id.id_friend_opt_chat) {
            Conversation c = new Conversation();
            c.setChatType(1);
            c.setTargetId(userInfo.getUserId());
            c.setTargetName(userInfo.getName());
            c.setTargetAvatar(userInfo.getAvatar());
            Intent chatIntent = new Intent(getActivity(), ActSolviniaChat.class);
            chatIntent.putExtra("conversation", c);
            startActivity(chatIntent);
        }
        if (v.getId() == R.id.id_friend_opt_add) {
            Intent intent = new Intent(getActivity(), ActSolviniaAddRoster.class);
            intent.putExtra("user_info", userInfo);
            // Request code 110 is matched in onActivityResult.
            startActivityForResult(intent, 110);
        } else if (v.getId() == R.id.id_friend_opt_delete) {
            panel.deleteFriend(userInfo.getUserId());
        } else if (v.getId() == R.id.id_friend_opt_accept) {
            if (pendingRequestId != -1) {
                panel.acceptFriendRequest(pendingRequestId, panel.getRosterRequest());
            }
            // The activity finishes right after the panel call, whether or not a request id is
            // set.
            getActivity().finish();
        } else if (v.getId() == R.id.id_friend_opt_reject) {
            if (pendingRequestId != -1) {
                panel.rejectFriendRequest(pendingRequestId, panel.getRosterRequest());
            }
            getActivity().finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data closes the page; a cancel keeps it open.
        if (Activity.RESULT_OK == resultCode && requestCode == 110) {
            if (data != null) {
                finishActivity();
            }
        }
    }

    /**
     * Called by page script through the SolviniaJSCallBacks bridge, which WebView runs on its own
     * bridge thread rather than the UI thread.
     */
    @Override
    @JavascriptInterface
    public void jumpToPersonDynamic() {
        if (isFromCircle) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
            intent.putExtra("author_id", userInfo.getUserId());
            intent.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
            startActivity(intent);
        }
    }

    /**
     * Kept between loads. It is replaced only by a non-empty result, so an empty cursor leaves the
     * previous corps in place.
     */
    private List<Corp> corpList = new ArrayList<Corp>();

    /**
     * Loads every corp, then starts the worker loader. The order matters because the worker check
     * reads corpList.
     */
    private LoaderManager.LoaderCallbacks<Cursor> corpLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), ChatUris.CORPS_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List<Corp> tempList = BaseBeanDB.readListFromCursor(cursor, new Corp());
            if (tempList.size() > 0) {
                corpList.clear();
                corpList.addAll(tempList);
            }
            getActivity().getSupportLoaderManager().initLoader(R.id.id_loader_worker_info_persond_etail, null, workerInfoLoaderCallbacks);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    protected LoaderManager.LoaderCallbacks<Cursor> workerInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the worker records whose _w_user_id equals the viewed user's id.
            return new CursorLoader(getActivity(), ChatUris.WORKER_USER_URI, null, "_w_user_id=?", new String[] { String.valueOf(userInfo.getUserId()) }, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List<WorkerInfo> workerList = BaseBeanDB.readListFromCursor(cursor, new WorkerInfo());
            // First pass: any worker whose corp id matches a corp of type 1. Second pass, only if
            // the first finds none: any worker id listed in the preference. Each pass leaves both
            // loops on its first hit.
            if (workerList.size() > 0) {
                for (int i = 0; i < workerList.size(); i++) {
                    for (int j = 0; j < corpList.size(); j++) {
                        if (workerList.get(i).getCorpId() == corpList.get(j).getCorpId() && corpList.get(j).getCorpType() == 1) {
                            isInVisibleCorp = true;
                            break;
                        }
                    }
                    if (isInVisibleCorp) {
                        break;
                    }
                }
                if (!isInVisibleCorp) {
                    // Empty entries are skipped and the rest are parsed as longs. For "12,,7" the
                    // entries are "12", "" and "7", so a worker id of 7 matches.
                    String visibleStr = PreferenceStore.getInstance(getActivity()).getString("all_ins_visibles");
                    if (visibleStr != null) {
                        visibleInsIds = visibleStr.split(",");
                        for (int i = 0; i < workerList.size(); i++) {
                            for (int j = 0; j < visibleInsIds.length; j++) {
                                if (!TextUtils.isEmpty(visibleInsIds[j]) && workerList.get(i).getWorkerid() == Long.parseLong(visibleInsIds[j])) {
                                    isInVisibleCorp = true;
                                    break;
                                }
                            }
                            if (isInVisibleCorp) {
                                break;
                            }
                        }
                    }
                }
            }
            // Runs even when no worker rows exist, so a friend still gets chat.
            updateChatButton();

            List<Long> userIds = new ArrayList<Long>();
            for (WorkerInfo workerInfo : workerList) {
                // Workers flagged isNoUserInfo with a non-zero user id get their info requested;
                // the request has no callback here.
                if (workerInfo.isNoUserInfo() && workerInfo.getUserId() != 0) {
                    userIds.add(workerInfo.getUserId());
                }
            }
            if (!userIds.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(userIds, null);
            }

            // The bottom bar appears only after both loaders finish, unless setPendingRequest
            // already showed it.
            bottomLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Stays false until the worker loader finds a match.
     */
    public boolean hasVisibleCorp() {
        return isInVisibleCorp;
    }
}
