/*
 * Tab screen that runs three child activities (AppJointDetails, AppJointAttach, AppJointReplys)
 * inside contentContainer through ActivityGroup's LocalActivityManager, with a reply box at the
 * bottom. onCreate must call findViews and bindListeners before readIntent, because readIntent
 * writes the attachment count into middleTab; it then starts the detail child. The screen reuses
 * its own launch intent for every child, changing only the target class and flags, so each child
 * gets the original extras plus wid and cid. One button swaps bottomLayout for the opinionLayout
 * reply box, and send posts through JointApi.postComment. On success, CommentSendHandler
 * broadcasts "refresh_joint_reply" so a resumed AppJointReplys reloads, then clears and closes the
 * box.
 */
package com.solvinia.oa.joint.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.joint.bean.opreplyresult;
import com.huhoochat.R;

import org.apache.http.Header;

/**
 * 协同主页面
 *
 */
public class JointTabContainer extends ActivityGroup {
    /**
     * Holds the decor view of the child currently shown; it is cleared before each addView so only
     * one child appears at a time.
     */
    private LinearLayout contentContainer = null;
    private Button leftTab = null;
    private Button middleTab = null;
    private Button rightTab = null;
    private Button singleTab = null;
    private LinearLayout opinionLayout = null;
    private LinearLayout bottomLayout = null;
    private EditText replyEdit = null;
    private Button sendButton = null;
    /**
     * wid and cid are read once from the launch intent and put back into it before the detail and
     * reply children start.
     */
    private String wid;
    private String cid;
    /**
     * The activity's own launch intent; each tab click changes its target class and flags and adds
     * flags, so it builds up between clicks.
     */
    private Intent intent;
    private Bundle extras;
    /**
     * 0, 1 or 2 for the detail, attachment and reply tab, set by the tab clicks.
     */
    private int currentTab = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_view_joint_buttomtab);

        // Views are found and listeners bound before readIntent, because readIntent sets the text
        // of middleTab.
        findViews();
        bindListeners();

        readIntent();

        contentContainer.removeAllViews();
        //启动内容页面
        intent.putExtra("wid", wid);
        intent.putExtra("cid", cid);
        // The child is started under the id "detail", and the decor view of its window is what
        // gets shown in the container.
        contentContainer.addView(getLocalActivityManager().startActivity("detail",
                intent.setClass(this, AppJointDetails.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView());
        // The content tab starts selected: its button is disabled and painted white, and the other
        // two are enabled.
        setTabEnabled(false, true, true);
    }

    private void readIntent() {
        intent = getIntent();
        wid = intent.getStringExtra("wid");
        Log.i("joint", wid);
        cid = intent.getStringExtra("cid");
        extras = intent.getExtras();
        // "hasAttach" is read as an int, e.g. 2 gives "附件(2)"; a missing key reads as 0.
        middleTab.setText("附件(" + extras.getInt("hasAttach") + ")");
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.joint_left) {
                //启动内容页面
                intent.putExtra("wid", wid);
                intent.putExtra("cid", cid);
                contentContainer.removeAllViews();
                contentContainer.addView(getLocalActivityManager().startActivity("detail",
                        intent.setClass(JointTabContainer.this, AppJointDetails.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView());

                currentTab = 0;
                setTabEnabled(false, true, true);
            } else if (viewId == R.id.joint_middle) {
                // The attachment child gets no explicit wid/cid puts; it uses the shared intent,
                // which already holds them from onCreate.
                contentContainer.removeAllViews();
                contentContainer.addView(getLocalActivityManager().startActivity("attach",
                        intent.setClass(JointTabContainer.this, AppJointAttach.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView());

                currentTab = 1;
                setTabEnabled(true, false, true);
            } else if (viewId == R.id.joint_right) {
                //启动评论页面
                intent.putExtra("cid", cid);
                intent.putExtra("wid", wid);
                contentContainer.removeAllViews();
                // Unlike the other two tabs, the reply child is started with SINGLE_TOP instead of
                // CLEAR_TOP.
                contentContainer.addView(getLocalActivityManager().startActivity("reply",
                        intent.setClass(JointTabContainer.this, AppJointReplys.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .getDecorView());

                currentTab = 2;
                setTabEnabled(true, true, false);
            } else if (viewId == R.id.joint_single) {
                //显示回复输入框
                if (opinionLayout.getVisibility() == View.GONE) {
                    opinionLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    replyEdit.requestFocus();
                    ToastUtils.showSoftInput(JointTabContainer.this, replyEdit);
                }
            } else if (viewId == R.id.iB_jointReply_send) {
                // The keyboard is hidden and the thread waits 300 ms before the text is checked
                // and posted.
                ToastUtils.hideSoftInput(JointTabContainer.this);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (ToastUtils.isEmpty(replyEdit)) {
                    ToastUtils.showToast("评论内容不能为空");
                } else {
                    //回复
                    String id = extras.getString("id");
                    // The comment goes to the "id" extra with cid and wid, and the reply is
                    // handled by CommentSendHandler.
                    JointApi.postComment(JointTabContainer.this, new CommentSendHandler(JointTabContainer.this), id, cid,
                            wid, replyEdit.getText().toString());
                }

            }
        }
    };

    private void bindListeners() {
        leftTab.setOnClickListener(tabClickListener);
        middleTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);
        singleTab.setOnClickListener(tabClickListener);
        // The keyboard's Done action closes the reply box without posting; returning false leaves
        // the rest of the editor action to the default handling.
        replyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏键盘
                    ToastUtils.hideSoftInput(JointTabContainer.this);
                    opinionLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        sendButton.setOnClickListener(tabClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("-------------------", "----------------");
        // Only the first back press (repeat count 0) while the reply box is open is consumed: it
        // closes the box and the keyboard. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (opinionLayout.getVisibility() == View.VISIBLE) {
                opinionLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                ToastUtils.hideSoftInput(JointTabContainer.this);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void findViews() {
        contentContainer = (LinearLayout) findViewById(R.id._ll_joint_opinion);
        leftTab = (Button) findViewById(R.id.joint_left);
        middleTab = (Button) findViewById(R.id.joint_middle);
        rightTab = (Button) findViewById(R.id.joint_right);
        singleTab = (Button) findViewById(R.id.joint_single);
        opinionLayout = (LinearLayout) findViewById(R.id.ll_joint_opinion);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_joint);
        replyEdit = (EditText) findViewById(R.id.eT_Joint_editText);
        sendButton = (Button) findViewById(R.id.iB_jointReply_send);
    }

    /**
     * 设置三个Button（附件、内容、评论）的状态
     */
    private void setTabEnabled(boolean content, boolean attach, boolean comment) {
        leftTab.setEnabled(content);
        if (content) {
            leftTab.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            leftTab.setTextColor(getResources().getColor(R.color.white));
        }

        middleTab.setEnabled(attach);
        if (attach) {
            middleTab.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            middleTab.setTextColor(getResources().getColor(R.color.white));
        }

        rightTab.setEnabled(comment);
        if (comment) {
            rightTab.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            rightTab.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Back goes to AppJoint with CLEAR_TOP instead of calling super, which takes the user back to
     * AppJoint and drops the screens opened above it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(JointTabContainer.this, AppJoint.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * A static nested class that reaches the tab screen only through getActivity from
     * ActivityResponseHandler.
     */
    static class CommentSendHandler extends ActivityResponseHandler<JointTabContainer> {

        public CommentSendHandler(JointTabContainer instance) {
            super(instance);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);

            opreplyresult result = JsonUtils.fromJson(new String(response), opreplyresult.class);

            if (result == null) {
                ToastUtils.showToast("评论失败");
            } else {
                // result is parsed as an integer: a negative value means failure, and zero or more
                // means success.
                int res = Integer.valueOf(result.result);

                if (res < 0) {
                    // 评论失败
                    ToastUtils.showToast("评论失败");
                } else {
                    // reload replies
                    getActivity().sendBroadcast(new Intent("refresh_joint_reply"));
                    ToastUtils.showToast("评论成功");
                    getActivity().replyEdit.setText("");
                    getActivity().opinionLayout.setVisibility(View.GONE);
                    getActivity().bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            super.onFailure(statusCode, headers, response, e);
            // Network or HTTP errors show the same toast as a negative result, and the typed text
            // is kept in the box.
            ToastUtils.showToast("评论失败");
        }
    }
}
