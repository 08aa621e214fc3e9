/*
 * Shows an approval request and lets the user act on it with the action chosen by the launching
 * Intent's "opinion" code. That code decides which picker rows show and the default comment; three
 * picker launches fill apprId, ccIds and backId through onActivityResult. Submitting checks the
 * required person, then an AsyncTask flattens the form values in GlobalData.maps to strings and
 * posts them with an action string chosen by opinion. On result code 0 it drops the handled item
 * from OaMemoryCache.approvalToDo and redirects to AppApproval; any other code shows a failure
 * toast.
 */
package com.solvinia.oa.costcontrol.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.OaMemoryCache;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.http.SolviniaAppServiceImpl;
import com.solvinia.oa.costcontrol.model.opRapprovalperson;
import com.solvinia.oa.costcontrol.model.opreturncode;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppApprovalHandler extends ActSolviniaFragmentBase{

	private long cid;
	private long wid;
	/**
	 * Request id from the "id" extra; it is null if the extra is missing.
	 */
	private String sqid="";
	/**
	 * Comma-joined worker ids of the copy recipients, set from request code 1 results.
	 */
	private String ccIds="";
	/**
	 * Worker id of the next approver, set from request code 0 results; opinion 0 cannot submit
	 * while it is empty.
	 */
	private String apprId="";

	/**
	 * Worker id to send the request back to, set from request code 2 results; opinion 2 cannot
	 * submit while it is empty.
	 */
	private String backId="";

	/**
	 * The running or last submit task, kept so a second submit cannot start while one is still
	 * running.
	 */
	private Approval_Hadler_SubmitTask task;

	private String comment;

	TextView tvSpr;
	TextView tvCC;
	TextView tvBK;
	TextView tvFake;

	Button btnAddspr;
	TextView tvCom;
	/**
	 * Action code from the Intent: 0 agree and pass on, 1 disagree, 2 send back, 3 agree and
	 * finish, 4 reply; it defaults to 0 when the extra is missing.
	 */
	int opinion = 0;
	private OaMemoryCache cache;

	Object tag = null;
	String nextPName = "";

	@Override
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			// 這里可以替换为detectAll() 就包括了磁盘读写和网络I/O
			.penaltyLog()
			// 打印logcat，当然也可以定位到dropbox，通过文件保存相应的LOG
			.build());
			// The VM policy uses penaltyDeath, so any leaked SQLite or closeable object found
			// after this point kills the process instead of only logging.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects() //探测SQLite数据库操作
			.detectLeakedClosableObjects() //  探测其他会消耗资源的对象
			.penaltyLog() //打印logcat
			.penaltyDeath()//严格模式下，发生虚拟机泄露时，杀死当前进程。
			.build());
		}

		setContentView(R.layout.oa_act_approval_handle);
		cache = OaMemoryCache.getInstance();
		
		Log.d("ioppiepofjiiaojfoi", String.valueOf(cache));
		tvSpr =(TextView)findViewById(R.id.tVapp_handler_spr);
		tvCC = (TextView)findViewById(R.id.tVapp_handler_cc);
		tvBK = (TextView)findViewById(R.id.tVapp_handler_back);
		tvFake = (TextView)findViewById(R.id.tVapp_handler_fake);
		btnAddspr = (Button)findViewById(R.id.iBapp_handler_add_spr);
		tvCom= (EditText)findViewById(R.id.eTapproval_opinion);

		final Bundle bundle = getIntent().getExtras();
		// Both ids default to 0 when the extra is missing.
		cid = bundle.getLong("cid", 0);
		wid = bundle.getLong("wid", 0);
		sqid = bundle.getString("id");
		opinion = bundle.getInt("opinion");
		
		
		/** 工作流，因为工作流是动态变化的，这里根据opinion相应的显示通过，转交，打回等 如果没有填写意见默认为相应的 */
		switch (opinion) {
		case 0:
			tvCom.setText("同意并提交");
			break;
		case 1:
			tvCom.setText("不同意");
			break;
		case 2:
			tvCom.setText("回退");
			break;
		case 3:
			tvCom.setText("同意");
			break;
		case 4:
			tvCom.setText("回复");
			break;
		default:
			break;
		}

        Utils.setTextView(this, R.id.tVapproval_handler_title, bundle.getString("title"));

        Utils.setTextView(this, R.id.tVapproval_handler_dept, bundle.getString("dept"));

        Utils.setTextView(this, R.id.tVapproval_handler_user, bundle.getString("user"));

        Utils.setTextView(this, R.id.tVapproval_handler_time, bundle.getString("time"));

        String pic = bundle.getString("pic");
        LoadableUserAvatar userAvatar =  (LoadableUserAvatar) findViewById(R.id.iVapproval_handler_headpic);
        userAvatar.setSource(pic);

		// initView runs after the prefill above, so comment holds the title word, while the field
		// shows the longer default text.
		initView();

	}

	public void Approval_Hadler_Submit(View v){
		

		// An empty field keeps the comment set by initView, so clearing the text still submits the
		// default word for this opinion.
		if(!Utils.stringIsNullOrEmpty(tvCom.getText().toString())){
			comment = tvCom.getText().toString();
		}

		// A tap while a task is still running is ignored without any message.
		if(task == null || task.getStatus() == AsyncTask.Status.FINISHED){

			//加个判断
			if (opinion == 0) {
				// Only opinions 0 and 2 need a chosen person; the other codes go straight to the
				// task.
				if (Utils.stringIsNullOrEmpty(apprId)) {	
						Utils.alertDialogChoice(this,"审批人不能为空！").create().show();
					return;
				} 
			} else if (opinion == 1) {
				/** 不同意没有选择人，直接提交即可 */

			} else if (opinion == 2) {
				if (Utils.stringIsNullOrEmpty(backId)) {
					Utils.alertDialogChoice(this,"回退人不能为空！").create().show();
					return;
				}
			} else if (opinion == 3) {

			} else if (opinion == 4) {

			}

			task = new Approval_Hadler_SubmitTask();
			task.execute();
		}
	}
	//tag不是审批人对象时刷新界面
	private void getWorkerNameById(){

		if(!(tag instanceof opRapprovalperson)){
			handler.sendEmptyMessage(22);
		}
	}

	/**
	 * Created on the UI thread, so messages from the task run there: 11 re-checks tag, 22 re-runs
	 * initView, and any other code, such as 333 from the task, goes to an alert.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==11){
				getWorkerNameById();
			}else if(msg.what==22){
				initView();
			}else{
				Utils.alertDialog(AppApprovalHandler.this, msg.what);
			};
		}
	};

	
	/** 根据OPINION，即审批的意见隐藏和显示相应的控件 */
	private void initView() {

		Log.d("option", opinion + "");
		RelativeLayout back = (RelativeLayout)findViewById(R.id.rLapp_handler_back_add);
		RelativeLayout appr = (RelativeLayout)findViewById(R.id.rLapp_handler_appr_add);
		RelativeLayout cc = (RelativeLayout)findViewById(R.id.rLapp_handler_cc_add);
		RelativeLayout fake = (RelativeLayout)findViewById(R.id.rLapp_handler_fake_add);

		if(opinion ==  0){

			Utils.setTextView(this,R.id.id_title,"同意");
			comment = "同意";
			appr.setVisibility(View.VISIBLE);
			cc.setVisibility(View.VISIBLE);
		}else if(opinion ==  1){
			Utils.setTextView(this,R.id.id_title,"不同意");
			comment = "不同意";
			cc.setVisibility(View.VISIBLE);
		}else if(opinion ==  2){
			Utils.setTextView(this,R.id.id_title,"回退");
			comment = "回退";
			back.setVisibility(View.VISIBLE);
		}else if(opinion ==  3){
			Utils.setTextView(this,R.id.id_title,"同意");
			comment = "同意";
			cc.setVisibility(View.VISIBLE);
			appr.setVisibility(View.GONE);
		}else if(opinion==4){
			Utils.setTextView(this,R.id.id_title,"回复");
			comment = "回复";
			back.setVisibility(View.GONE);
			cc.setVisibility(View.GONE);
			appr.setVisibility(View.GONE);
			fake.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the worker picker for one approver (choice_mode 1) with request code 0, passing the
	 * current apprId along.
	 */
	public void Approval_PE_add_click(View view){
		Intent addApprPerson = new Intent(AppApprovalHandler.this,
				ActSolviniaWorkersPick.class);
		Corp corp = new Corp();
		corp.setCorpId(cid);
		addApprPerson.putExtra("corp", corp);
		addApprPerson.putExtra("flag", 0);
		addApprPerson.putExtra("apprId", apprId);
		addApprPerson.putExtra("choice_mode", 1);
		startActivityForResult(addApprPerson, 0);
	}

	/**
	 * Same picker with choice_mode 2 for several people and request code 1; the result is handled
	 * as a list.
	 */
	public void Approval_CC_add_click(View view){
		Intent addCopyPerson = new Intent(AppApprovalHandler.this,
				ActSolviniaWorkersPick.class);
		Corp corp = new Corp();
		corp.setCorpId(cid);
		addCopyPerson.putExtra("corp", corp);
		addCopyPerson.putExtra("flag", 1);
		addCopyPerson.putExtra("ccIds", ccIds);
		addCopyPerson.putExtra("choice_mode", 2);
		startActivityForResult(addCopyPerson, 1);
	}

	/**
	 * Offers only the workers in GlobalData.workerList other than the signed-in user, and returns
	 * without opening anything when that list is null or empty.
	 */
	public void Approval_BK_add_click(View view){
		ArrayList<Long> wIds = new ArrayList<Long>();
		if (GlobalData.getGlobalData().workerList == null || GlobalData.getGlobalData().workerList.isEmpty())
			return;
		for (Worker w : GlobalData.getGlobalData().workerList) {
			// Compares the worker's uid with the session user id, so the current user cannot pick
			// themselves as the send-back target.
			if(w.uid != UserSession.getInstance().getUserId())
				wIds.add(w.id);
		}

		if (GlobalData.getGlobalData().workerList.isEmpty()) {
			return;
		}
		Intent intent = new Intent(AppApprovalHandler.this,
				ActSolviniaWorkersPick.class);
		Corp corp = new Corp();
		corp.setCorpId(cid);
		intent.putExtra("corp", corp);
		intent.putExtra("worker_id_list", wIds);
		intent.putExtra("flag", 2);
		intent.putExtra("backId", backId);
		intent.putExtra("choice_mode", 1);
		startActivityForResult(intent, 2);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the earlier choice in place.
		if(resultCode == Activity.RESULT_OK ){
			if(data.hasExtra("worker_info_list")){
				ArrayList<WorkerInfo> workerList = (ArrayList<WorkerInfo>) data.getSerializableExtra("worker_info_list");
				if(null != workerList && !workerList.isEmpty()){
					// Request codes 0 and 2 use only the first worker picked.
					WorkerInfo workInfo = workerList.get(0);

					String name = workInfo.getFullname();
					String id = String.valueOf(workInfo.getWorkerid());
					Log.d("flo", "workers:"+name+"ids:"+id);
					Log.d("flo", "request:"+requestCode+"result:"+resultCode);
					switch(requestCode){
					case 0:
						if(tvSpr!=null)tvSpr.setText(name.toString());
						if(id.length()>0)apprId = id;
						break;
					case 1:
						// Joins all picks in order: workers "Wang" (5) and "Li" (9) give the text
						// "Wang,Li" and ccIds "5,9".
						for(int i = 1; i<workerList.size();i++){
							name += ","+workerList.get(i).getFullname();
							id += ","+workerList.get(i).getWorkerid();
						}
						if(tvCC!=null)tvCC.setText(name.toString());
						ccIds = id;
						break;
					case 2:
						if(tvBK!=null)tvBK.setText(name.toString());
						backId = id;
						break;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void iBapproval_hadler_Back_Click(View v){
		finish();
	}

	/**
	 * Runs the server call off the UI thread, and onPostExecute turns the returned code into a
	 * toast and navigation.
	 */
	private class Approval_Hadler_SubmitTask extends AsyncTask<Void, Void, opreturncode>{

		@Override
		protected opreturncode doInBackground(Void... params) {
			// A pool thread has no Looper by default; one is prepared here only if it is missing.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			opreturncode code = null;

			try {
				Map<String, Object> maps = GlobalData.getGlobalData().maps;
				String fl_id = GlobalData.getGlobalData().fl_id;
				Map<String, String> mapString = new HashMap<String, String>();
				Iterator<String> it = maps.keySet().iterator();
				String ket = null;
				Object val = null;
				// Each form value is either an EditText, read for its current text, or cast to
				// String; any other type throws and the outer catch turns the attempt into code 1.
				while (it.hasNext()) {
					ket = it.next();
					val = maps.get(ket);
					EditText et;
					if (val instanceof EditText) {
						et = (EditText) val;
						mapString.put(ket, et.getText().toString());
						Log.d("987654321", ((EditText) val).getText().toString());
					} else {
						mapString.put(ket, (String) val);
					}
				}

				/** 通过保存用参数 */
				switch (opinion) {
				case 0:/** 同意并提交 */
					try {
						// With an empty apprId no call is made and code stays null, so
						// onPostExecute shows nothing.
						if (!(Utils.stringIsNullOrEmpty(apprId))) {

							code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
									cid, wid, "save2tasks", sqid, ccIds,
									apprId, comment, "agree2next", mapString);

						}
					} catch (NumberFormatException e) {

						// On a NumberFormatException the same request is sent again with "0" in
						// place of the approver id.
						e.printStackTrace();
						code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
								cid, wid, "save2tasks", sqid, ccIds,
								"0", comment, "agree2next", mapString);
					}

					break;
				case 1:/** 不同意 */

					// Disagree and agree-and-finish send "0" as the person, since no one is picked
					// for them.
					code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
							cid, wid, "save2tasks", sqid, ccIds,
							"0", comment, "disagree2over", mapString);

					break;
				case 2:
					/** 回退 */
					try {
						if (!(Utils.stringIsNullOrEmpty(backId))) {
							code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
									cid, wid, "save2tasks", sqid, ccIds,
									backId, comment, "back2next", mapString);
						}else {
							// Message 333 reaches the handler's default branch, which shows an
							// alert for that code; code stays null.
							handler.sendEmptyMessage(333);
						}

					} catch (NumberFormatException e) {
						code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
								cid, wid, "save2tasks", sqid, ccIds,
								"0", comment, "back2next", mapString);
					}
					break;

				case 3:/** 同意 */

					code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
							cid, wid, "save2tasks", sqid, ccIds,
							"0", comment, "agree2over", mapString);

					break;
				case 4:/** 回复 */

					if (null != GlobalData.getGlobalData().workerList)
						GlobalData.getGlobalData().workerList.removeAll(Collections.singleton(null));
					String backId=String.valueOf(GlobalData.getGlobalData().workerList.get(GlobalData.getGlobalData().workerList.size()-1).id);

					try {
						code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
								cid, wid, "save2tasks", sqid, "",
								backId, comment, "reply2next", mapString);
					} catch (NumberFormatException e) {
						code = SolviniaAppServiceImpl.ApprovalHandle(AppApprovalHandler.this,
								cid, wid, "save2tasks", sqid, "",
								"0", comment, "reply2next", mapString);
					}

					break;

				}

			} catch (Exception e) {
				// Any failure in building or sending the request is reported as code 1, which
				// leads to the failure toast.
				Log.e("flo", "AppApprovalHandler:Approval_Hadler_Submit");
				code = new opreturncode();
				code.code = 1;
			}

			return code;
		}

		@Override
		protected void onPostExecute(opreturncode result) {
			super.onPostExecute(result);
			Log.d("post-code-value", String.valueOf(result));
			// A null result, from a skipped call, gives no feedback at all.
			if(result!=null) {
				switch (result.code) {
				case 0:

					Log.d("code-code", "" + result.code);
					if(cache != null){
						Log.d("ioppiepofjiiaojfoi222", String.valueOf(cache));
						if (cache.approvalToDo.size() > 0) {
							Log.d("ioppiepofjiiaojfoi111", ""+cache.approvalToDo.size());
							Log.d("positon-code", cache.ApprovalSelPos+"");
							// The index used is ApprovalSelPos minus one, so a stored position of
							// 3 removes list entry 2.
							cache.approvalToDo.remove(cache.ApprovalSelPos-1);
						}
					}
					Utils.showToastShort(AppContextHolder.getContext(), "处理成功");
					// Success leaves this screen for the AppApproval list, and the cached list no
					// longer holds the handled item.
					Utils.redirectTo(AppApprovalHandler.this, AppApproval.class);
					// 退回
					break;
				default:
					Utils.showToastShort(AppContextHolder.getContext(), "处理失败");
					break;
				}
			}
		}
	}
}
