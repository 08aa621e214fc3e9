/*
 * Builds the reply rows shown under a cost approval. For each FormRepls entry it inflates one
 * list-item view, fills in the message, a status label, the time, the author name and the avatar,
 * and appends the row to the LinearLayout given to the constructor. This all runs at once from the
 * four-argument constructor through init. A Handler can also, on a completion message, put an
 * adapter over replys into a ListView wrapper, append that wrapper and dismiss pd.
 */
package com.solvinia.oa.costcontrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.table.FormRepls;
import com.solvinia.oa.joint.adapter.JointReplyAdapter;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 经费审批相关-回复信息的初始化填写
 */
public class ApprovalReplys {

    ProgressDialog pd;
    // 数据
    LayoutInflater mInflater;
    LinearLayout layout;
    LinearLayout view;
    Context context;
    List<FormRepls> formsmsg;// 留言内容


    /**
     * Row data for the adapter built in setAdapter; init sets it to an empty list.
     */
    ArrayList<HashMap<String, Object>> replys;

    public ApprovalReplys() {
    }

    /**
     * context must be non-null, because init reads the inflater service from it, and layout must
     * be non-null whenever formsmsg has entries.
     */
    public ApprovalReplys(Context context, int layoutResId, LinearLayout layout, List<FormRepls> formsmsg) {
        this.context = context;
        this.layout = layout;
        this.formsmsg = formsmsg;
        init();
    }

    private void init() {
        replys = new ArrayList<HashMap<String, Object>>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout tempView;
        // A null or empty list adds no rows.
        if (formsmsg != null && formsmsg.size() > 0) {
            for (FormRepls repins : formsmsg) {
                tempView = (LinearLayout) mInflater.inflate(R.layout.oa_view_approval_replys_list_item, null);
                // These fields are reassigned for every row, so after init they point at the last
                // row's views.
                tvTitle = (TextView) tempView.findViewById(R.id.tVapp_approval_reply_item_reply);
                tvStatus = (TextView) tempView.findViewById(R.id.tVapp_approval_reply_item_status);
                tvTime = (TextView) tempView.findViewById(R.id.tVapp_approval_reply_item_time);
                tvAuthor = (TextView) tempView.findViewById(R.id.tVapp_approval_reply_item_name);
                ivHead = (LoadableUserAvatar) tempView.findViewById(R.id.iVapp_approval_reply_item_headpic);

                tvTitle.setText(repins.fm_msg);
                // Matching is by substring, so disagree2over must be tested before agree2over,
                // which it contains; otherwise "disagree2over" would be labelled as agreed. A null
                // or empty tit leaves the status text as the layout sets it.
                if (repins != null && repins.tit != null && !"".equals(repins.tit)) {
                    if (repins.tit.contains("disagree2over")) {
                        tvStatus.setText("  不同意");
                    } else if (repins.tit.contains("agree2over")) {
                        tvStatus.setText("  同意");
                    } else if (repins.tit.contains("agree2next")) {
                        tvStatus.setText("  同意");
                    } else if (repins.tit.contains("back2next")) {
                        tvStatus.setText("  回退");
                    } else if (repins.tit.contains("reply2next")) {
                        tvStatus.setText("  回复");
                    } else {
                        tvStatus.setText("  未知");
                    }
                }
                tvTime.setText(repins.fm_time);

                // The worker is looked up by id, with the name as a fallback. If nothing is found,
                // the author text is blanked and the avatar keeps its layout default.
                if (GlobalData.getGlobalData().workerMap(repins.fm_wid,repins.fm_worker_name) != null) {
                    Worker wer = GlobalData.getGlobalData().workerMap(repins.fm_wid,repins.fm_worker_name);
                    tvAuthor.setText(wer.fn);
                    ivHead.setSource(wer.ua);
                } else {
                    tvAuthor.setText("");
                }
                // Rows are appended in list order, after any children the layout already holds.
                this.layout.addView(tempView);
            }
        }
    }

    private TextView tvTitle; // 留言内容
    private TextView tvStatus;
    private TextView tvTime;
    private TextView tvAuthor;
    private LoadableUserAvatar ivHead;

    private JointReplyAdapter setAdapter() {

        JointReplyAdapter adapter = new JointReplyAdapter(context, replys, R.layout.oa_view_approval_replys_list_item);

        return adapter;
    }

    private final static int EXCEPTION_CAUT = -1;
    private final static int GET_REPLYS_COMPLETE = 1;
    /**
     * Created without a Looper argument, so messages run on the looper of the thread that
     * constructs this object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EXCEPTION_CAUT) {
                Log.e("flo", "AppApprovalReplys:handler");
            } else if (msg.what == GET_REPLYS_COMPLETE) {
                // setLVContent stores the new wrapper in the view field, so it has to run before
                // view is added on the next line.
                setLVContent(setAdapter());
                layout.addView(view);

                //加载留言信息后,需要显示出来
                pd.dismiss();
            }
        }
    };

    /**
     * Inflates a fresh wrapper on every call. The adapter is set and the list made visible only
     * when the wrapper contains replys_listview.
     */
    private View setLVContent(JointReplyAdapter adapter) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout) mInflater.inflate(R.layout.oa_view_replays_listview_item, null);
        ListView listReplys = (ListView) view.findViewById(R.id.replys_listview);
        if (listReplys != null) {
            listReplys.setAdapter(adapter);
            listReplys.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
