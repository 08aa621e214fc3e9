/*
 * Shows one cost approval form. onCreate reads the ids and the form template number from the
 * launching Intent, maps the template to a table code, fills the header and starts a background
 * fetch. The fetch stores the returned form in opp and signals handler. On the UI thread, handler
 * runs setContent, which renders the table, gathers attachment names and URLs, copies workflow
 * state into the GlobalData singleton and appends the opinion list. The click handlers reuse the
 * launching Intent, which carries those attachment lists once setContent has run, to open the
 * handler, opinion and attachment screens. flag_code must be set before getDetails runs, because
 * both the request and setContent's casts depend on it.
 */
package com.solvinia.oa.costcontrol.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.oa.costcontrol.ApprovalReplys;
import com.solvinia.oa.costcontrol.GetActivityView;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.http.SolviniaAppServiceImpl;
import com.solvinia.oa.costcontrol.model.opreturncode;
import com.solvinia.oa.costcontrol.table.AgentTableTen;
import com.solvinia.oa.costcontrol.table.Attach;
import com.solvinia.oa.costcontrol.table.BudgetTableZero;
import com.solvinia.oa.costcontrol.table.CasePayTableSix;
import com.solvinia.oa.costcontrol.table.ContractTableFive;
import com.solvinia.oa.costcontrol.table.FormRepls;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.solvinia.oa.costcontrol.table.ProAppleMoneyTableThree;
import com.solvinia.oa.costcontrol.table.ProBorrowTableEight;
import com.solvinia.oa.costcontrol.table.ProIncomeTableOne;
import com.solvinia.oa.costcontrol.table.ProRefundTableTwo;
import com.solvinia.oa.costcontrol.table.ProReimbersementTableFour;
import com.solvinia.oa.costcontrol.table.QingkuangTableSeven;
import com.solvinia.oa.costcontrol.table.ReturnTableNine;
import com.solvinia.oa.pwp.query.ScheduleDateUtil;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a child of a parent activity: the joint_single and joint_middle views it changes are
 * looked up through getParent(), so a parent must be present.
 */
public class AppApprovalDetails extends ActSolviniaFragmentBase {

	/**
	 * Display names built as "showname.showtype", index-aligned with urls; both stay null until
	 * setContent finds at least one attachment.
	 */
	ArrayList<CharSequence> names;
	/**
	 * Form returned by getApprovalDetails. Its concrete class depends on flag_code, and setContent
	 * casts it to match. It is written on the fetch thread and read on the UI thread after
	 * GET_DETAIL_COMPLETE.
	 */
	Object opp;
	/**
	 * The launching Intent, also used later as the Intent for the attachment, handler and opinion
	 * screens; setContent and btn_Approval_toAttach retarget it to ApprovalAttach.
	 */
	Intent localIntent;
	/**
	 * Extras of localIntent; the attachment lists are written here and then pushed back onto
	 * localIntent with putExtras.
	 */
	Bundle localBundle;
	WebView wv;
	ArrayList<CharSequence> urls;

	/**
	 * Passed unchanged to both service calls; it is 0 when the extra is missing.
	 */
	private long cid;
	/**
	 * Also compared, as text, with each FormsDone.fd_wid in setContent to decide GlobalData's tag.
	 */
	private long wid; // tag wid
	/**
	 * Approval record id parsed from the String extra "id"; saved under the key "sq_id" when the
	 * state is saved.
	 */
	private int sq_id;
	/**
	 * Selects the header content: 3 shows a status word in place of the user, and 2 reveals the
	 * parent's joint_single view.
	 */
	private int flag;
	/**
	 * Table code 0..10 derived from ftid. For any other ftid it stays -1, so setContent matches no
	 * case and hands a null message list to ApprovalReplys.
	 */
	int flag_code = -1;
	/**
	 * Container that GetActivityView, the opinion heading and ApprovalReplys all add their views
	 * to, in that order.
	 */
	LinearLayout approvalTableLayout;

	protected static final int GET_DETAIL_COMPLETE = 1;
	/**
	 * Created with the activity on the UI thread, so handleMessage and the runnables posted to it
	 * run there. GET_DETAIL_COMPLETE triggers rendering; any other what value is passed to
	 * Utils.alertDialog as a code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			int what = msg.what;
			if (what == GET_DETAIL_COMPLETE) {
				setContent();
			} else {
				Utils.alertDialog(AppApprovalDetails.this, what);
			}

		}
	};

	/**
	 * Template id from the String extra "ftid"; it is used only to derive flag_code.
	 */
	private int ftid = -1;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// The thread policy only logs disk and network access made on the UI thread. The VM
		// policy's penaltyDeath ends the process on a leaked SQLite object or closable. Both
		// policies are process-wide and are set again on every create.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects()
							.detectLeakedClosableObjects().penaltyLog()
							.penaltyDeath().build());
		}
		// Any failure below, such as parseInt throwing on a missing or non-numeric "id" or "ftid",
		// is only logged and skips the rest of setup, including the fetch.
		try {
			super.onCreate(savedInstanceState);

			localIntent = getIntent();
			localBundle = localIntent.getExtras();
			cid = localBundle.getLong("cid", 0);
			wid = localBundle.getLong("wid", 0);
			flag = localBundle.getInt("flag");
			sq_id = Integer.parseInt(localBundle.getString("id"));
			localBundle.getString("title");
			// Example: ftid "9" parses to 9, the switch sets flag_code 8, and setContent treats
			// the fetched object as ProBorrowTableEight.
			ftid = Integer.parseInt(localBundle.getString("ftid"));
			// form template id (1-based) -> table code (0-based)
			switch (this.ftid) {
			case 1:
				flag_code = 0;
				break;
			case 2:
				flag_code = 1;
				break;
			case 3:
				flag_code = 2;
				break;
			case 4:
				flag_code = 3;
				break;
			case 5:
				flag_code = 4;
				break;
			case 6:
				flag_code = 5;
				break;
			case 7:
				flag_code = 6;
				break;
			case 8:
				flag_code = 7;
				break;
			case 9:
				flag_code = 8;
				break;
			case 10:
				flag_code = 9;
				break;
			case 11:
				flag_code = 10;
				break;
			}
			// The layout must be set before any of the findViewById lookups below, or they return
			// null.
			setContentView(R.layout.oa_act_cost_details);
			setBackButton(findViewById(R.id.id_back));
			TextView t = (TextView) findViewById(R.id.id_title);
			t.setText("成本详情");

			// At this point status holds the value already in GlobalData when the screen opens.
			// setContent overwrites it with this form's fl_result only after the fetch.
			if (GlobalData.getGlobalData().status.equals("back")) {
				Utils.setTextView(
						AppApprovalDetails.this,
						R.id.tVapproval_detail_title,
						localBundle.getString("tip") + "-[" + "回复" + "]");
			} else {
				Utils.setTextView(AppApprovalDetails.this,
						R.id.tVapproval_detail_title,
						localBundle.getString("tip"));
			}

			// The order of the tests matters because "disagree" contains "agree". For example,
			// "disagree" fails the wait test, is excluded from the second test and maps to 不同意. A
			// status that matches none of the tests leaves the label empty.
			if (flag == 3) {
				String status = "";
				if (String.valueOf(localBundle.getString("status"))
						.contains("wait")) {
					status = "审批中";
				} else if (localBundle.getString("status").contains("agree") && !localBundle.getString("status").contains("disagree")) {
					status = "同意";
				} else if (localBundle.getString("status").contains("disagree")) {
					status = "不同意";
				} else if (localBundle.getString("status").contains("back")) {
					status = "回退";
				}
				Utils.setTextView(AppApprovalDetails.this,
						R.id.tVapproval_detail_user, status);
			} else {
				Utils.setTextView(AppApprovalDetails.this,
						R.id.tVapproval_detail_user,
						localBundle.getString("user"));
			}

			// The raw "realtime" extra is reformatted for display by ScheduleDateUtil.
			Utils.setTextView(
					AppApprovalDetails.this,
					R.id.tVapproval_detail_time,
					ScheduleDateUtil.formatDisplayTime(localBundle
							.getString("realtime")));
			LoadableUserAvatar load = (LoadableUserAvatar) findViewById(R.id.iVapproval_detail_headpic);
			load.setSource(localBundle.getString("pic"));

			// joint_single lives in the parent activity's layout, not in this one.
			if (flag == 2) {
				getParent().findViewById(R.id.joint_single).setVisibility(
						View.VISIBLE);
			}
			approvalTableLayout = (LinearLayout) findViewById(R.id.approval_table_layout);

			// Called last, after approvalTableLayout is found, because setContent renders into it
			// when the fetch completes.
			getDetails(sq_id);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("flo", "AppApprovalDetails:onCreate" + e);
		}

	}

	/**
	 * Saves what a recreated screen needs in order to fetch again; ftid itself is not saved, only
	 * its mapped flag_code.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存状态
		outState.putInt("flag", localBundle.getInt("flag"));
		outState.putString("sq_id", localBundle.getString("id"));
		outState.putInt("flag_code", flag_code);

	}

	/**
	 * Android calls this after onStart, so on recreation these values replace the ones onCreate
	 * just parsed from the Intent.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复状态
		sq_id = Integer.parseInt(savedInstanceState.getString("sq_id"));
		flag = savedInstanceState.getInt("flag");
		flag_code = savedInstanceState.getInt("flag_code");
	}

	/**
	 * The service call runs on a new thread, reading cid, wid, sq_id and flag_code from the
	 * fields. Only success posts GET_DETAIL_COMPLETE, so a failing call leaves the table empty and
	 * shows no dialog.
	 */
	private void getDetails(final int id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					opp = SolviniaAppServiceImpl.getApprovalDetails(cid, wid,
							sq_id, flag_code);
					handler.sendEmptyMessage(GET_DETAIL_COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	/**
	 * Must run on the UI thread after opp is set. Each case below repeats the same steps for its
	 * own table class: attachments, GlobalData fields, then the back tag for this step.
	 */
	private void setContent() {
		if (approvalTableLayout != null) {

			// Renders the form body from opp, choosing the layout by flag_code.
			GetActivityView.getView(this, approvalTableLayout, flag_code, opp);
		}
		List<FormRepls> formsmsg = null;
		// A null opp or a missing ext skips the case body, and the opinion section is still added
		// after the switch.
		switch (flag_code) {
		case 8: {
			ProBorrowTableEight table = (ProBorrowTableEight) opp;
			if (table != null && table.ext != null) {

				if (table.ext.attach != null && table.ext.attach.size() > 0) {
					// Example: two attachments turn the parent's joint_middle button text into
					// 附件(2) and give names such as "a.pdf" with matching URLs. The lists are
					// stored on the launching Intent for ApprovalAttach.
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table.ext.attach.size() + ")");
					List<Attach> attach = table.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach2 : attach) {
						names.add(attach2.fa_showname + "."
								+ attach2.fa_showtype);
						urls.add(attach2.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table.ext.formsmsg;
				// Shared state read elsewhere: the result, the step name and tableCode. Only cases
				// 1 and 2 set tableCode to 1; every other case sets 0.
				GlobalData.getGlobalData().status = table.ext.fl_result;
				GlobalData.getGlobalData().workName = table.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table.ext.formsdone_line != null
						&& table.ext.formsdone_line.size() > 0) {
					// Only entries whose fd_wid equals wid change tag; the comparison is on text,
					// so a null fd_wid becomes "null". With several matches the last one wins, and
					// with none tag keeps its previous value.
					for (FormsDone tag : table.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		}

		case 5:
			// Same steps as case 8, applied to ContractTableFive.
			ContractTableFive table = (ContractTableFive) opp;
			if (table != null && table.ext != null) {

				if (table.ext.attach != null && table.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table.ext.attach.size() + ")");
					List<Attach> attach = table.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach2 : attach) {
						names.add(attach2.fa_showname + "."
								+ attach2.fa_showtype);
						urls.add(attach2.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table.ext.formsmsg;
				GlobalData.getGlobalData().status = table.ext.fl_result;
				GlobalData.getGlobalData().workName = table.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table.ext.formsdone_line != null
						&& table.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 3:
			ProAppleMoneyTableThree table1 = (ProAppleMoneyTableThree) opp;
			if (table1 != null && table1.ext != null) {

				if (table1.ext.attach != null && table1.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table1.ext.attach.size() + ")");
					List<Attach> attach = table1.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach2 : attach) {
						names.add(attach2.fa_showname + "."
								+ attach2.fa_showtype);
						urls.add(attach2.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table1.ext.formsmsg;
				GlobalData.getGlobalData().status = table1.ext.fl_result;
				GlobalData.getGlobalData().workName = table1.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table1.ext.formsdone_line != null
						&& table1.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table1.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 4:
			ProReimbersementTableFour table2 = (ProReimbersementTableFour) opp;
			if (table2 != null && table2.ext != null) {

				if (table2.ext.attach != null && table2.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table2.ext.attach.size() + ")");
					List<Attach> attach = table2.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table2.ext.formsmsg;
				GlobalData.getGlobalData().status = table2.ext.fl_result;
				GlobalData.getGlobalData().workName = table2.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table2.ext.formsdone_line != null
						&& table2.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table2.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 2:
			ProRefundTableTwo table3 = (ProRefundTableTwo) opp;
			if (table3 != null && table3.ext != null) {

				if (table3.ext.attach != null && table3.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table3.ext.attach.size() + ")");
					List<Attach> attach = table3.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table3.ext.formsmsg;
				GlobalData.getGlobalData().status = table3.ext.fl_result;
				GlobalData.getGlobalData().workName = table3.ext.fl_wid_name;
				// tableCode becomes 1 here, as it does in case 1.
				GlobalData.getGlobalData().tableCode = 1;

				if (table3.ext.formsdone_line != null
						&& table3.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table3.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 7:
			QingkuangTableSeven table4 = (QingkuangTableSeven) opp;
			if (table4 != null && table4.ext != null) {

				if (table4.ext.attach != null && table4.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table4.ext.attach.size() + ")");
					List<Attach> attach = table4.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table4.ext.formsmsg;
				GlobalData.getGlobalData().status = table4.ext.fl_result;
				GlobalData.getGlobalData().workName = table4.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table4.ext.formsdone_line != null
						&& table4.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table4.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 6:
			CasePayTableSix table5 = (CasePayTableSix) opp;
			if (table5 != null && table5.ext != null) {

				if (table5.ext.attach != null && table5.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table5.ext.attach.size() + ")");
					List<Attach> attach = table5.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table5.ext.formsmsg;
				GlobalData.getGlobalData().status = table5.ext.fl_result;
				GlobalData.getGlobalData().workName = table5.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table5.ext.formsdone_line != null
						&& table5.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table5.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 10:
			AgentTableTen table6 = (AgentTableTen) opp;
			if (table6 != null && table6.ext != null) {

				if (table6.ext.attach != null && table6.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table6.ext.attach.size() + ")");
					List<Attach> attach = table6.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table6.ext.formsmsg;
				GlobalData.getGlobalData().status = table6.ext.fl_result;
				GlobalData.getGlobalData().workName = table6.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table6.ext.formsdone_line != null
						&& table6.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table6.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;

		case 9:
			ReturnTableNine table7 = (ReturnTableNine) opp;
			if (table7 != null && table7.ext != null) {

				if (table7.ext.attach != null && table7.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table7.ext.attach.size() + ")");
					List<Attach> attach = table7.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table7.ext.formsmsg;
				GlobalData.getGlobalData().status = table7.ext.fl_result;
				GlobalData.getGlobalData().workName = table7.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (table7.ext.formsdone_line != null
						&& table7.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table7.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 0:
			// Case 0 is the budget table, reached from ftid 1.
			BudgetTableZero tableZero = (BudgetTableZero) opp;
			if (tableZero != null && tableZero.ext != null) {

				if (tableZero.ext.attach != null
						&& tableZero.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + tableZero.ext.attach.size() + ")");
					List<Attach> attach = tableZero.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = tableZero.ext.formsmsg;
				GlobalData.getGlobalData().status = tableZero.ext.fl_result;
				GlobalData.getGlobalData().workName = tableZero.ext.fl_wid_name;
				GlobalData.getGlobalData().tableCode = 0;

				if (tableZero.ext.formsdone_line != null
						&& tableZero.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : tableZero.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid).equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		case 1:
			ProIncomeTableOne table8 = (ProIncomeTableOne) opp;
			if (table8 != null && table8.ext != null) {

				if (table8.ext.attach != null && table8.ext.attach.size() > 0) {
					Button btn = ((Button) getParent().findViewById(
							R.id.joint_middle));
					btn.setText("附件(" + table8.ext.attach.size() + ")");
					List<Attach> attach = table8.ext.attach;
					names = new ArrayList<CharSequence>();
					urls = new ArrayList<CharSequence>();
					for (Attach attach1 : attach) {
						names.add(attach1.fa_showname + "."
								+ attach1.fa_showtype);
						urls.add(attach1.fa_url);
					}
					localIntent.setClass(this, ApprovalAttach.class);
					localBundle.putCharSequenceArrayList("attach_names", names);
					localBundle.putCharSequenceArrayList("attach_uris", urls);
					localIntent.putExtras(localBundle);
				}
				formsmsg = table8.ext.formsmsg;
				GlobalData.getGlobalData().status = table8.ext.fl_result;
				GlobalData.getGlobalData().workName = table8.ext.fl_wid_name;
				// Together with case 2, this is one of the two cases that set tableCode to 1.
				GlobalData.getGlobalData().tableCode = 1;

				if (table8.ext.formsdone_line != null
						&& table8.ext.formsdone_line.size() > 0) {
					for (FormsDone tag : table8.ext.formsdone_line) {
						if (String.valueOf(tag.fd_wid)
								.equals(String.valueOf(wid))) {
							if (String.valueOf(tag.fd_tag).equals("back")) {
								GlobalData.getGlobalData().tag = 1;
							} else {
								GlobalData.getGlobalData().tag = 0;
							}
						}
					}
				}
			}
			break;
		}
		// Added after the switch so the opinions appear below the table. This runs for every
		// flag_code, including -1, with formsmsg null when no case matched or the form had no ext.
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setText("   意见");
		textView.setTextSize(16);
		approvalTableLayout.addView(textView, params);
		// The id is parsed again from the String extra instead of being taken from sq_id.
		new ApprovalReplys(this,
				Integer.parseInt(localBundle.getString("id")),
				approvalTableLayout, formsmsg);
	}

	/**
	 * Closes only this screen; the parent activity stays.
	 */
	public void iB_Back_Click(View view) {
		this.finish();
	}

	public void iBApproval_Accept_Click(View view) {
		// getIntent() returns this activity's own Intent, the same object as localIntent, so the
		// extras put here stay on it. "id" stays a String there, as AppApprovalHandler reads it.
		Intent intent = getIntent();
		// opinion 0 selects the accept path in AppApprovalHandler. setClass below is needed
		// because the shared Intent may still target ApprovalAttach after setContent, and any
		// attachment extras travel along with it.
		intent.putExtra("opinion", 0);
		intent.putExtra("cid", cid);
		intent.putExtra("wid", wid);
		intent.putExtra("id", String.valueOf(sq_id));
		intent.setClass(this, AppApprovalHandler.class);
		startActivity(intent);
	}

	/**
	 * Same as the accept handler except that opinion is 1.
	 */
	public void iBApproval_Unaccept_Click(View view) {
		Intent intent = getIntent();
		intent.putExtra("opinion", 1);
		intent.putExtra("cid", cid);
		intent.putExtra("wid", wid);
		intent.putExtra("id", String.valueOf(sq_id));
		intent.setClass(this, AppApprovalHandler.class);
		startActivity(intent);
	}

	/**
	 * Asks the service for the previous person before routing. This path does not re-put cid, wid
	 * or id, so AppApprovalHandler gets the extras already on the Intent, including any added by
	 * an earlier accept or reject tap.
	 */
	public void iBApproval_Back_Click(View view) {
		final Intent intent = getIntent();
		// the "id" extra is a String; use the parsed approval id
		final int id = sq_id;
		// The request runs off the UI thread, as in getDetails; its outcome is handled back on the
		// UI thread through handler.
		new Thread(new Runnable() {
			public void run() {
				Object answer;
				try {
					// Exceptions become the answer, so the UI-thread runnable can branch on its
					// type.
					answer = SolviniaAppServiceImpl.getAppPrevPerson(cid, wid, id);
				} catch (Exception e) {
					answer = e;
				}
				final Object obj = answer;
				handler.post(new Runnable() {
					public void run() {
						// A screen left while the request ran shows nothing and opens nothing.
						if (isFinishing()) {
							return;
						}
						// An opreturncode answer shows only an error dialog whose button just
						// closes it, and returns before any screen is opened.
						if (obj instanceof opreturncode) {
							final opreturncode op = (opreturncode) obj;
							new AlertDialog.Builder(AppApprovalDetails.this)
									.setNegativeButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int which) {
												}
											}).setMessage("审批异常").show();
							return;
						}
						// An exception is logged and shown, and control then continues to open the
						// handler screen.
						if (obj instanceof Exception) {
							Log.d("flo", AppApprovalDetails.this.getClass().getName() + obj);
							Utils.alertDialog(AppApprovalDetails.this, (Exception) obj);
							Log.e("flo", "AppApprovalDetails:iBApproval_Back_Click");
						}
						// Any other answer, including null, reaches this point; its content is not
						// passed on, only opinion 2.
						intent.putExtra("opinion", 2);
						intent.setClass(AppApprovalDetails.this, AppApprovalHandler.class);
						startActivity(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the opinion screen with the same Intent and its current extras.
	 */
	public void iB_Approval_Opinion_Click(View view) {
		Intent intent = getIntent();
		intent.setClass(this, AppApprovalReplys.class);
		startActivity(intent);
	}

	/**
	 * Behaves the same as iB_Back_Click.
	 */
	public void iBBack_Button_Click(View view) {
		this.finish();
	}

	/**
	 * names and urls are still null unless setContent found attachments, and are put into the
	 * Bundle as they are.
	 */
	public void btn_Approval_toAttach(View view) {
		localIntent.setClass(this, ApprovalAttach.class);
		localBundle.putCharSequenceArrayList("attach_names", names);
		localBundle.putCharSequenceArrayList("attach_uris", urls);
		localIntent.putExtras(localBundle);
		startActivity(localIntent);
	}

}
