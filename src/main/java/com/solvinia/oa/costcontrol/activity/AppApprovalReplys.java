/*
 * Shows the reply history of one approval request. Header text and the avatar come straight from
 * Intent extras, then init fetches the replies for the given company, worker and request id. Each
 * reply becomes a HashMap row for OACostControlAdapter, and the list view is bound only when the
 * handler gets GET_REPLYS_COMPLETE.
 */
package com.solvinia.oa.costcontrol.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.adapter.OACostControlAdapter;
import com.solvinia.oa.costcontrol.http.SolviniaAppServiceImpl;
import com.solvinia.oa.costcontrol.model.opRapprovalreplys;
import com.solvinia.oa.costcontrol.model.opapprovalreplys;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppApprovalReplys extends ActSolviniaFragmentBase {

	private static final int GET_REPLYS_COMPLETE = 1;
	private static final int EXCEPTION_CAUT = -1;
	private long cid;
	private long wid;
	private ProgressDialog pd;
	/**
	 * Written by the worker thread and read on the UI thread only after GET_REPLYS_COMPLETE, so
	 * the list is complete before the adapter sees it.
	 */
	ArrayList<HashMap<String,Object>> replys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_approval_replys);
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("审批详情");
		Bundle bundle = getIntent().getExtras();
		// The request id comes as a String extra, as every sender puts it. A missing id reads as 0.
		int id = Integer.parseInt(bundle.getString("id", "0"));

		Utils.setTextView(this, R.id.tVapproval_replys_title,bundle.getString("title"));

        Utils.setTextView(this, R.id.tVapproval_replys_dept,bundle.getString("dept"));

		Utils.setTextView(this, R.id.tVapproval_replys_user, bundle.getString("user"));

        Utils.setTextView(this, R.id.tVapproval_replys_time, bundle.getString("time"));

        String pic = bundle.getString("pic");
        LoadableUserAvatar source = (LoadableUserAvatar) findViewById(R.id.iVapproval_replys_headpic);
        source.setSource(pic);

        cid = bundle.getLong("cid", 0);
        wid = bundle.getLong("wid", 0);
		init(id);
	}

	/**
	 * The server call runs on a plain thread, and results reach the UI thread through handler. The
	 * progress dialog is dismissed in both the success and the error branch.
	 */
	private void init(int id){
		pd = new ProgressDialog(AppApprovalReplys.this);
		pd.setMessage("加载中...");
		pd.show();
		// Copied into a final local so the anonymous Runnable can capture it.
		final int id_ = id;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					opRapprovalreplys apt = SolviniaAppServiceImpl.getApprovalReplys(cid,wid,id_);

					// A null response still gives an empty list, so the screen shows no rows
					// rather than an error.
					replys = new ArrayList<HashMap<String,Object>>();
					if(apt!=null){
						for(opapprovalreplys app:apt.ext){
							HashMap<String,Object> hm = new HashMap<String,Object>();
							hm.put("headpic", app.headpic);
							// A department name is put in brackets before the user name: dept
							// "Finance" and user "Li" give "[Finance]Li"; with no department only
							// the user name shows.
							hm.put("author",app.dept_name==null?app.username:"["+app.dept_name+"]"+app.username);
							hm.put("wid", app.worker_id);
							hm.put("comment", app.comment);
							// Both "comment" and "title" hold the reply text, so the row layout
							// can bind either key.
							hm.put("title", app.comment);
							hm.put("time", DateUtil.formatTime(app.post_time));
							replys.add(hm);
						}
					}
					handler.sendEmptyMessage(GET_REPLYS_COMPLETE);
				}catch (Exception e) {
					Bundle data = new Bundle();
					// The exception message may be null; String.valueOf then makes the alert read
					// "null".
					data.putString("error", e.getMessage());
					Message msg = new Message();
					msg.setData(data);
					msg.what = EXCEPTION_CAUT;
					handler.sendMessage(msg);
				}
			}
		}
		).start();
	}
	/**
	 * Created on the UI thread, so both branches can touch views and the dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EXCEPTION_CAUT) {
				pd.dismiss();
				Utils.alertDialog(AppApprovalReplys.this, String.valueOf(msg.getData().getString("error")));
				Log.e("flo", "AppApprovalReplys:handler");
			} else if (msg.what == GET_REPLYS_COMPLETE) {
				OACostControlAdapter adapter = setAdapter();
				setLVContent(adapter);
				pd.dismiss();
			}
		};
	};
	private OACostControlAdapter setAdapter() {
		return new OACostControlAdapter(this,replys,R.layout.oa_view_approval_replys_list_item);
	}

	private void setLVContent(OACostControlAdapter adapter) {
		ListView lv = (ListView)findViewById(R.id.lVapproval_replys_listview);
		// The list is shown only if the layout holds the list view; otherwise the data is dropped.
		if(lv!=null){
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
		}
	}
}
