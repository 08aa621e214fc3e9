/*
 * Shows the comment list for one joint item, with a header (title, author, time, avatar) filled
 * from the launching intent's extras. The comment list is fetched on every resume: onResume
 * registers a receiver for the "refresh_joint_reply" broadcast and calls loadReplies, and onPause
 * unregisters it, so refreshes arrive only while the screen is in the foreground. loadReplies
 * sends the "id" extra, cid and wid through JointApi.loadComments. ReplysHandler decodes the JSON
 * reply into opRjointreply and passes it back to showReplies. showReplies turns each opjointreply
 * into a HashMap row for JointReplyAdapter. JointMainContainer and JointTabContainer send that
 * broadcast after a comment is posted, which makes this list reload.
 */
package com.solvinia.oa.joint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.ViewUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.joint.adapter.JointReplyAdapter;
import com.solvinia.oa.joint.bean.opRjointreply;
import com.solvinia.oa.joint.bean.opjointreply;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 协同评论页面
 */
public class AppJointReplys extends ActSolviniaFragmentBase {
    opRjointreply reply;
    ImageView headView;
    Bitmap headBitmap;
    Intent intent;
    /**
     * Kept as a field because loadReplies reads the "id" key from it long after onCreate; onCreate
     * always runs before the first onResume, so it is set by then.
     */
    Bundle extras;
    /**
     * Both ids come from the intent and are sent, with the "id" extra, on each comment request.
     */
    String contentId;
    String workId;
    /**
     * A new receiver is made on each onResume and the same one is unregistered on the next
     * onPause, so each register call has exactly one matching unregister.
     */
    AppJointReplys.RefreshReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oa_view_joint_replys);
        intent = getIntent();
        contentId = intent.getStringExtra("cid");
        workId = intent.getStringExtra("wid");
        extras = intent.getExtras();

        ViewUtils.setTextViewText(this, R.id.jointReplyTitle,
                extras.getString("title"));
        ViewUtils.setTextViewText(this, R.id.jointReplyAuthor,
                extras.getString("author"));
        // The "time" extra must be in "yyyy-MM-dd HH:mm:ss" form; it is parsed to a date and then
        // printed again with DateUtil.formatDate's own format.
        ViewUtils.setTextViewText(
                this,
                R.id.jointReplyTime,
                DateUtil.formatDate(DateUtil.parseDate(extras.getString("time"),
                        "yyyy-MM-dd HH:mm:ss")));


        ImageView headView = (ImageView) findViewById(R.id.jointReplyHead);

        String avatarUrl = extras.getString("pic");
        // The avatar is requested only for a non-blank URL; otherwise the layout's own image stays
        // in place.
        if (! ViewUtil.isBlank(avatarUrl)) {
            // 使用ImageLoader加载图片
            ImageOptionsManager.getInstance().getImageLoader().displayImage(avatarUrl, headView,
                    ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the load means a broadcast that comes in while the first request is
        // still running starts a second load rather than being lost.
        registerRefreshReceiver();
        loadReplies();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new AppJointReplys.RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_joint_reply");
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        unregisterReceiver(refreshReceiver);
    }

    //定义后退
    public void iReply_Back_Click(View v) {
        finish();
    }

    /**
     * The result comes back through ReplysHandler, which holds this activity and calls showReplies
     * only when the parsed reply has a list.
     */
    private void loadReplies() {
        JointApi.loadComments(this, new ReplysHandler(this), extras.getString("id"),
                contentId, workId);
    }

    /**
     * Rebuilds the whole list on each call: a null reply or null ext still sets an empty adapter
     * and shows the list, so older rows are always replaced, never added to.
     */
    private void showReplies(opRjointreply reply) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        ListView replyListView = (ListView) findViewById(R.id.app_joint_reply_listView);
        if (replyListView != null) {
            HashMap<String, Object> map;

            if (reply != null && reply.ext != null) {
                data.clear();
                for (opjointreply reply1 : reply.ext) {
                    map = new HashMap<String, Object>();
                    // The author label adds the department in brackets when it is not blank, e.g.
                    // name "Li" with dept "Sales" gives "Li[Sales]"; a blank dept leaves just
                    // "Li".
                    String au = reply1.comment_worker_name;
                    if (!ViewUtil.isBlank(reply1.comment_worker_deptname)) {
                        au += "[" + reply1.comment_worker_deptname + "]";
                    }
                    map.put("author", au);
                    map.put("content", reply1.comment_content);
                    // "title" and "content" carry the same comment text; these keys and the row
                    // layout below are all the adapter is given for each row.
                    map.put("title", reply1.comment_content);
                    map.put("wid", reply1.comment_wid);
                    map.put("time",
                            DateUtil.formatDate(reply1.comment_create_time));
                    map.put("headpic", reply1.comment_worker_avatar);
                    data.add(map);
                }
            }

            replyListView.setAdapter(new JointReplyAdapter(this, data,
                    R.layout.oa_view_listitem_joint_reply));
            replyListView.setVisibility(View.VISIBLE);
            // Tapping a row does nothing but hide the soft keyboard for the tapped view's window.
            replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * The no-argument overload goes back to AppJoint with CLEAR_TOP, while the View overload above
     * only finishes this screen.
     */
    public void iReply_Back_Click() {
        Intent intent = new Intent(this, AppJoint.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Back does not call super; starting AppJoint with CLEAR_TOP takes the user back to AppJoint
     * and drops the screens opened above it, this one included.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AppJoint.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Declared as an inner, non-static class so onReceive can call the enclosing activity's
     * loadReplies.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        public RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check only guards against
            // reuse with a wider filter.
            if (intent.getAction().equals("refresh_joint_reply")) {
                loadReplies();
            }
        }
    }

    /**
     * A static nested class that reaches the activity only through getActivity from
     * ActivityResponseHandler.
     */
    static class ReplysHandler extends ActivityResponseHandler<AppJointReplys> {
        public ReplysHandler(AppJointReplys instance) {
            super(instance);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);
            // The body is turned into text with the platform default charset before JSON parsing.
            opRjointreply reply = JsonUtils.fromJson(new String(response),
                    opRjointreply.class);
            // A null parse result leaves the list as it was and shows no message; a parsed reply
            // with no ext list shows the load-failure toast.
            if (reply != null) {
                if (reply.ext == null) {
                    ToastUtils.showToast("获取评论失败");
                } else {
                    getActivity().showReplies(reply);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] response, Throwable e) {
            // Network or HTTP errors show the same toast as a reply with no ext list.
            super.onFailure(statusCode, headers, response, e);
            ToastUtils.showToast("获取评论失败");
        }
    }

}
