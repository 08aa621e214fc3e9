/*
 * Detail screen for one joint item, with three tabs (content, attachments, comments) that swap
 * fragments inside frag_container, and a dialog for posting a comment. parseIntent needs the
 * "detail", "type" and "item" extras. It copies header fields from an opinjoint (type 1) or an
 * opoutjoint (type 2), and any other case makes onCreate finish before initViews runs. All four
 * buttons share onClick, which creates each tab fragment once, reuses it after that, and uses
 * setTabEnabled to disable the chosen tab. A post goes from the dialog to onSend and then
 * JointApi.postComment. On success, CommentHandler broadcasts "refresh_joint_reply", sets
 * dataChanged, closes the dialog and reloads the comments fragment, and finishWithResult then
 * returns the item id to the caller.
 */
package com.solvinia.oa.joint.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.DialogFactory;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.joint.bean.opinjoint;
import com.solvinia.oa.joint.bean.opjointdetails;
import com.solvinia.oa.joint.bean.opoutjoint;
import com.solvinia.oa.joint.bean.opreplyresult;
import com.huhoochat.R;

import org.apache.http.Header;

/**
 * 协同详情页面(包含内容,附件和评论)
 */
public class JointMainContainer extends ActSolviniaFragmentBase implements View.OnClickListener, DialogFactory.CommentListener {

    // view
    private Button detailButton;
    private Button attachButton;
    private Button commentsButton;
    private Button postCommentButton;

    /**
     * detail page widget
     */
    private TextView titleView;
    private TextView authorView;
    private TextView dateView;
    private TextView deptView;
    private ImageView avatarView;

    // data
    private opjointdetails details;
    private String avatarUrl;
    private String itemTitle;
    private String authorName;
    private String createTime;
    /**
     * cot_id as a string; it is the comments fragment's key, the target of each posted comment and
     * the "item" value in the result.
     */
    private String itemId;
    /**
     * Only 1 and 2 are accepted; parseIntent rejects every other value.
     */
    private int itemType;

    // Fragment
    private JointContentFragment detailFragment;
    private AttachmentFragment attachFragment;
    private JointReplyFragment commentsFragment;

    /**
     * 评论对话框
     */
    private Dialog commentDialog;

    /**
     * Set to true only by a successful post in CommentHandler; finishWithResult reads it to decide
     * whether to return a result.
     */
    private boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oa_act_joint_container);

        // Finishing and returning here keeps initViews from reading details or the header fields
        // when they were never filled.
        if (!parseIntent()) {
            this.finish();
            return;
        }

        initViews();
    }

    private boolean parseIntent() {
        boolean ret = false;

        Intent in = getIntent();
        if (in == null) {
            this.finish();
            return ret;
        }

        // All three extras must be present; if any one is missing, false is returned and the
        // screen closes.
        if (!in.hasExtra("detail")) {
            return ret;
        }
        if (!in.hasExtra("type")) {
            return ret;
        }
        if (!in.hasExtra("item")) {
            return ret;
        }

        details = (opjointdetails) in.getSerializableExtra("detail");
        // A missing or unknown type, including the default 0, falls through to the else branch and
        // is rejected.
        itemType = in.getIntExtra("type", 0);

        if (itemType == 1) {
            opinjoint item = (opinjoint) in.getSerializableExtra("item");

            avatarUrl = item.cot_worker_avatar;
            itemTitle = item.cot_title;
            authorName = item.cot_worker_name;
            // The two bean types keep the creation time in different fields: task_create_time for
            // type 1, cot_create_time for type 2.
            createTime = item.task_create_time;
            itemId = String.valueOf(item.cot_id);
        } else if (itemType == 2) {
            opoutjoint item = (opoutjoint) in.getSerializableExtra("item");

            avatarUrl = item.cot_worker_avatar;
            itemTitle = item.cot_title;
            authorName = item.cot_worker_name;
            createTime = item.cot_create_time;
            itemId = String.valueOf(item.cot_id);
        } else {
            return ret;
        }

        ret = true;

        return ret;
    }

    private void initViews() {
        setBackButton(findViewById(R.id.id_back));
        TextView titleView = (TextView) findViewById(R.id.id_title);
        titleView.setText("协同详情");

        detailButton = (Button) findViewById(R.id.detail);
        attachButton = (Button) findViewById(R.id.attach);
        commentsButton = (Button) findViewById(R.id.commments);
        postCommentButton = (Button) findViewById(R.id.post_comments);

        this.titleView = (TextView) findViewById(R.id.title_textview);
        authorView = (TextView) findViewById(R.id.diary_author_textview);
        dateView = (TextView) findViewById(R.id.date_textview);
        deptView = (TextView) findViewById(R.id.diary_dept_textview);
        avatarView = (ImageView) findViewById(R.id.avatar_imageview);

        // Each header view is filled only when its value is non-empty, so the layout's default
        // text or image stays for missing values.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // 使用ImageLoader加载图片
            ImageOptionsManager.getInstance().getImageLoader().displayImage(avatarUrl, avatarView,
                    ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
        }
        if (!TextUtils.isEmpty(itemTitle)) {
            this.titleView.setText(itemTitle);
        }
        if (!TextUtils.isEmpty(authorName)) {
            authorView.setText(authorName);
        }
        if (!TextUtils.isEmpty(createTime)) {
            // createTime must match "yyyy-MM-dd HH:mm:ss"; it is parsed and then printed again
            // with DateUtil.formatDate's own format.
            this.dateView.setText(DateUtil.formatDate(
                    DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss"))
            );
        }
        if (!TextUtils.isEmpty(details.cot_worker_deptname)) {
            deptView.setText(details.cot_worker_deptname);
        }
        // The attachment button shows the count, e.g. three attaches give "附件(3)"; when the list
        // is null the label is left as it is.
        if (details.cot_attaches != null) {
            attachButton.setText("附件(" + details.cot_attaches.size() + ")");
        }

        // bind listener
        detailButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        commentsButton.setOnClickListener(this);
        postCommentButton.setOnClickListener(this);

        // Calling the click handler directly opens the content tab on start, using the same path
        // as a user tap.
        onClick(detailButton);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_back:
                finishWithResult();
                break;
            case R.id.detail:
                setTabEnabled(false, true, true);
                // Each fragment is built on first use and kept in its field, so switching tabs
                // back and forth reuses one instance instead of building a new one.
                if (detailFragment == null) {
                    detailFragment = JointContentFragment.newInstance(details);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, detailFragment).commit();
                break;
            case R.id.attach:
                setTabEnabled(true, false, true);
                if (attachFragment == null) {
                    attachFragment = AttachmentFragment.newInstance(details);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, attachFragment).commit();
                break;
            case R.id.commments:
                setTabEnabled(true, true, false);
                if (commentsFragment == null) {
                    // The comments fragment is built only from itemId; CommentHandler can reload
                    // it only after this tab has been opened at least once.
                    commentsFragment = JointReplyFragment.newInstance(itemId);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, commentsFragment).commit();
                break;
            case R.id.post_comments:
                // This activity is both the dialog's context and its CommentListener, so the
                // dialog's send action calls onSend below.
                commentDialog = DialogFactory.buildCommentDialog(this, this);
                commentDialog.show();
                // 设置键盘返回一直显示
                commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
        }
    }

    /**
     * Builds a full-width dialog attached to the bottom-left of the screen whose send button
     * passes the typed text to onSend; focus is placed in the text field.
     */
    private void showCommentDialog() {
        final Dialog dlg = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.oa_view_commment, null);
        final Button sendBtn = (Button) dialogView.findViewById(R.id.sendBtn);
        final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend(editText.getText().toString());
            }
        });

        dlg.setContentView(dialogView);

        final Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        editText.requestFocus();
    }

    /**
     * A false argument marks the selected tab: it is disabled and painted white, and the others
     * are enabled and painted back_title. For example, (false, true, true) selects the content
     * tab.
     */
    private void setTabEnabled(boolean content, boolean attach, boolean comment) {
        detailButton.setEnabled(content);
        if (content) {
            detailButton.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            detailButton.setTextColor(getResources().getColor(R.color.white));
        }

        attachButton.setEnabled(attach);
        if (attach) {
            attachButton.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            attachButton.setTextColor(getResources().getColor(R.color.white));
        }

        commentsButton.setEnabled(comment);
        if (comment) {
            commentsButton.setTextColor(getResources().getColor(R.color.back_title));
        } else {
            commentsButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Null or empty text only shows the empty-content toast. Other text is posted with itemId, the
     * current corp id and the selected corp id, and the reply goes to CommentHandler.
     */
    @Override
    public void onSend(String text) {
        // 内容不能为空
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast("评论内容不能为空");
        } else {
            JointApi.postComment(this, new CommentHandler(this),
                    itemId, String.valueOf(AppState.currentCorp.getCorpId()),
                    String.valueOf(AppState.selectedCorpId),
                    text);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * A result is returned only after a successful post: RESULT_OK with the action set to remove
     * and the item id. Without a post, the screen just finishes and returns no result data.
     */
    private void finishWithResult() {

        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("action", ActResultAction.remove);
            data.putExtra("item", itemId);
            this.setResult(RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    static class CommentHandler extends ActivityResponseHandler<JointMainContainer> {

        public CommentHandler(JointMainContainer instance) {
            super(instance);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);

            opreplyresult result = JsonUtils.fromJson(new String(response), opreplyresult.class);

            if (result == null) {
                ToastUtils.showToast("评论失败");
            } else {
                // result is parsed as an integer: a negative value means the post failed, and zero
                // or more means it succeeded.
                int res = Integer.valueOf(result.result);

                if (res < 0) {
                    // 评论失败
                    ToastUtils.showToast("评论失败");
                } else {
                    // 评论成功，关闭评论对话框，数据改变标志
                    getActivity().sendBroadcast(new Intent("refresh_joint_reply"));
                    getActivity().dataChanged = true;
                    ToastUtils.showToast("评论成功");
                    // Assumes the post came from the dialog stored in commentDialog, which is the
                    // only place onSend is called from in this class.
                    getActivity().commentDialog.dismiss();

                    // reload replies
                    if (getActivity().commentsFragment != null) {
                        getActivity().commentsFragment.reload();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            super.onFailure(statusCode, headers, response, e);
            // Network or HTTP errors show the same toast as a failed result.
            ToastUtils.showToast("评论失败");
        }
    }
}
