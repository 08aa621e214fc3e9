/*
 * Shows four approval lists (to-do, done, mine, cc) in one pull-to-refresh list, and keeps every
 * list, the selected tab index and the per-tab footer flags in the shared OaMemoryCache singleton.
 * A tab click shows the cached list if it has rows. Otherwise setViewData fetches the first page
 * on a thread and the handler draws it. Pull-to-refresh clears the list and fetches page one
 * again, and load-more fetches the page that starts at the current list size. Each fetch runs
 * through getNetData, which also sets hasNextPage, then readyForData, which turns records into
 * HashMap rows in the tab's list, then setContent, which binds the adapter, the footer and the
 * item click. onDestroy resets the singleton, so the next opening starts empty on tab 0.
 */
package com.solvinia.oa.costcontrol.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.costcontrol.OaMemoryCache;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.adapter.OACostControlAdapter;
import com.solvinia.oa.costcontrol.http.SolviniaAppServiceImpl;
import com.solvinia.oa.costcontrol.model.opRapproval;
import com.solvinia.oa.costcontrol.model.opRapprovalcc;
import com.solvinia.oa.costcontrol.model.opRapprovalmine;
import com.solvinia.oa.costcontrol.model.opapproval;
import com.solvinia.oa.costcontrol.model.opapprovalcc;
import com.solvinia.oa.costcontrol.model.opapprovalmine;
import com.solvinia.oa.costcontrol.view.ApprovalTabContainer;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 成本--审批
 */
public class AppApproval extends ActSolviniaFragmentBase implements PullListView.PullListListener {
	/**
	 * Progress dialog of the latest first-page load; the handler dismisses whichever dialog this
	 * field holds when its message arrives.
	 */
	private ProgressDialog pd;
	private PullListView lv;
	/**
	 * Codes 0 to 3 equal the tab indices stored in cache.approvalButtonStatus, so a tab index can
	 * be sent directly as a handler what or task result; -1 lies outside that range and marks a
	 * failed load.
	 */
	private static final int GET_APPROVAL_TODO_OVER = 0;
	private static final int GET_APPROVAL_DONE_OVER = 1;
	private static final int GET_APPROVAL_MINE_OVER = 2;
	private static final int GET_APPROVAL_CC_OVER = 3;
	private static final int EXCEPTION_CAUT = -1;
	/**
	 * Page size of every request; getNetData compares the reply size against it to decide
	 * hasNextPage, and getShowPosition passes it on.
	 */
	private int rowsOfPage = 10;
	/**
	 * Written by getNetData on a worker thread and read by setContent on the UI thread to show or
	 * hide the load-more footer.
	 */
	private boolean hasNextPage;
	OaMemoryCache cache;
	/**
	 * Both ids come from the launching intent (0 if absent), go with every service request and are
	 * forwarded to the detail screen.
	 */
	private long wid;
	private long cid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_cost_approval);
		setBackButton(findViewById(R.id.id_back));
		TextView textView = (TextView) findViewById(R.id.id_title);
		textView.setText("成本管理");
		setTitle("成本");
		if (getIntent() != null) {
			cid = getIntent().getLongExtra("cid", 0);
			wid = getIntent().getLongExtra("wid", 0);
			cache = OaMemoryCache.getInstance();
			lv = (PullListView) findViewById(R.id.app_app_listViews);
			// Load-more starts enabled; setContent later replaces this with the tab's stored
			// footer flag or with hasNextPage.
			lv.setPullLoadEnable(true);
			lv.setPullListListener(this);
			// The pull header's last-refresh label starts as the current time; onLoad replaces it
			// after each pull.
			lv.setRefreshTime(DateUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
		} else {
			finish();
		}
	}

	/** 待办action **/
	public void iB_Approval_Todo_Click(View v) {
		// Passes false for this tab's button and text and true for the other three.
		Utils.setLayoutEnabled(this, R.id.iBapp_app_todo, R.id.tv_iBapp_app_todo, false);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_done, R.id.tv_iBapp_app_done, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_mine, R.id.tv_iBapp_app_mine, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_cc, R.id.tv_iBapp_app_cc, true);
		// The tab index is stored in the shared singleton so that onResume, the loaders and the
		// handler all follow the same tab. Each loader reads it once, when it starts, and fills
		// that tab's list even if the tab changes before it ends.
		cache.approvalButtonStatus = 0;
		// A non-empty cached list is shown as is with isUserCache true, so no request is made and
		// the footer comes from the stored flag; an empty list triggers a first-page load. Flag 2
		// marks the to-do tab for the item click listener.
		if (cache != null && cache.approvalToDo.size() != 0) {
			setContent(setAdapter(cache.approvalToDo), 2, 0, true);
		} else {
			setViewData();
		}
	}

	/** 已办action **/
	public void iB_Approval_Done_Click(View v) {
		Utils.setLayoutEnabled(this, R.id.iBapp_app_todo, R.id.tv_iBapp_app_todo, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_done, R.id.tv_iBapp_app_done, false);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_mine, R.id.tv_iBapp_app_mine, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_cc, R.id.tv_iBapp_app_cc, true);
		cache.approvalButtonStatus = 1;
		if (cache != null && cache.approvalDone.size() != 0) {
			// Done and cc both pass flag 1, so their item clicks open the detail screen in the
			// same way.
			setContent(setAdapter(cache.approvalDone), 1, 0, true);
		} else {
			setViewData();
		}
	}

	/** 我的action **/
	public void iB_Approval_Mine_Click(View v) {
		Utils.setLayoutEnabled(this, R.id.iBapp_app_todo, R.id.tv_iBapp_app_todo, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_done, R.id.tv_iBapp_app_done, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_mine, R.id.tv_iBapp_app_mine, false);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_cc, R.id.tv_iBapp_app_cc, true);
		cache.approvalButtonStatus = 2;
		if (cache != null && cache.approvalMine.size() != 0) {
			// Flag 3 makes setContent use the click listener that forwards the row's status
			// instead of its author.
			setContent(setAdapter(cache.approvalMine), 3, 0, true);
		} else {
			setViewData();
		}
	}

	/** 抄送action **/
	public void iB_Approval_CC_Click(View v) {
		Utils.setLayoutEnabled(this, R.id.iBapp_app_todo, R.id.tv_iBapp_app_todo, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_done, R.id.tv_iBapp_app_done, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_mine, R.id.tv_iBapp_app_mine, true);
		Utils.setLayoutEnabled(this, R.id.iBapp_app_cc, R.id.tv_iBapp_app_cc, false);
		cache.approvalButtonStatus = 3;
		if (cache != null && cache.approvalCC.size() != 0) {
			setContent(setAdapter(cache.approvalCC), 1, 0, true);
		} else {
			setViewData();
		}
	}

	/** 加载当前标签的数据 **/
	private void setViewData() {
		// A new dialog is made on each call and stays up until the handler receives either the
		// success or the error message.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The rows go into the captured tab's list, but the message sent afterwards uses the tab
		// selected at that moment, and the handler draws that tab's list.
		final int tab = cache.approvalButtonStatus;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Flag 0 appends the page; when reached from a tab click, the list is empty at
					// this point.
					readyForData(getNetData(0, tab), 0, tab);
					handler.sendEmptyMessage(cache.approvalButtonStatus);
				} catch (Exception e) {
					Bundle b = new Bundle();
					b.putString("error", e.getMessage());
					Message msg = new Message();
					msg.setData(b);
					msg.what = EXCEPTION_CAUT;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 去掉首尾的斜杠 **/
	public static String trimSlashes(String templateStr) {
		// Removes at most one slash from each end, and null or the empty string comes back
		// unchanged. Example: "/a/b/" gives "a/b", and "//x" gives "/x".
		if (!"".equals(templateStr) && templateStr != null) {
			if (templateStr.startsWith("/")) {
				templateStr = templateStr.substring(1);
			}
			if (templateStr.endsWith("/")) {
				templateStr = templateStr.substring(0, templateStr.length() - 1);
			}
		}
		return templateStr;
	}

	/** 获取部门 只获取最后一级部门 */
	public static String getDept(String dept) {
		String templete_title = dept;
		// Drops one trailing slash, then keeps the text after the last slash: "A/B/C/" becomes
		// "A/B/C" and then "C". With no slash, lastIndexOf gives -1, so the substring starts at 0
		// and the whole string is kept.
		if (!"".equals(templete_title) && templete_title != null) {
			if (templete_title.endsWith("/")) {
				templete_title = templete_title.substring(0, templete_title.length() - 1);
			}
			templete_title = templete_title.substring(templete_title.lastIndexOf("/") + 1);
		}
		return templete_title;
	}

	/** 数据筛选 **/
	@SuppressWarnings("unchecked")
	private void readyForData(Object o, int flag, int tab) {
		// Turns each record of the reply into a HashMap row whose keys the adapter and the click
		// listeners read. Flag 2 inserts the rows at the top of the tab's list (refresh), flag 1
		// or lower appends them (first load, load more), and any other flag drops them. A null
		// reply or null ext adds nothing. The cast must match the type getNetData returned for the
		// same tab.
		if (tab == 0) {
			opRapproval result = (opRapproval) o;
			if (result != null && result.ext != null) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (Iterator<opapproval> it = result.ext.iterator(); it.hasNext();) {
					opapproval objArticle = (opapproval) it.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// "id" and "than" both hold the parsed fl_id here; Integer.parseInt throws on
					// a non-numeric value, and the callers turn that into EXCEPTION_CAUT.
					map.put("id", Integer.parseInt(objArticle.fl_id));
					map.put("than", Integer.parseInt(objArticle.fl_id));
					map.put("ftid", Integer.parseInt(objArticle.fl_ftid));
					map.put("headpic", objArticle.fl_wid_headpic);
					map.put("wid", objArticle.fl_wid);
					map.put("title", objArticle.fl_formtype);
					// With a department, the author reads as the last department segment in
					// brackets followed by the name, e.g. dept "A/B/" and name N give "[B]N".
					// Without one it is just the name, and a null name becomes the text "null"
					// through string concatenation.
					String dept = objArticle.fl_wid_dept != null ? "[" + getDept(objArticle.fl_wid_dept) + "]" + objArticle.fl_wid_name : objArticle.fl_wid_name + "";
					map.put("author", dept);
					map.put("back", objArticle.fd_tag);
					// "time" holds the formatted value for display, while "realtime" keeps the raw
					// value for the detail screen.
					map.put("time", DateUtil.formatTime(objArticle.fl_update_time));
					map.put("realtime", objArticle.fl_update_time);
					map.put("tip", objArticle.fl_tips);
					list.add(map);
				}
				if (flag == 2) {
					cache.approvalToDo.addAll(0, list);
				} else if (flag <= 1) {
					cache.approvalToDo.addAll(list);
				}
			}
			Log.d("ioppiepofjiiaojfoi", cache.approvalToDo.size() + "--------" + cache);
		} else if (tab == 1) {
			opRapproval result = (opRapproval) o;
			if (result != null && result.ext != null) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (Iterator<opapproval> it = result.ext.iterator(); it.hasNext();) {
					opapproval objArticle = (opapproval) it.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", Integer.parseInt(objArticle.fl_id));
					map.put("than", Integer.parseInt(objArticle.fl_id));
					map.put("ftid", Integer.parseInt(objArticle.fl_ftid));
					map.put("headpic", objArticle.fl_wid_headpic);
					map.put("wid", objArticle.fl_wid);
					map.put("title", objArticle.fl_formtype);
					String dept = objArticle.fl_wid_dept != null ? "[" + getDept(objArticle.fl_wid_dept) + "]" + objArticle.fl_wid_name : objArticle.fl_wid_name + "";
					map.put("author", dept);
					map.put("time", DateUtil.formatTime(objArticle.fl_update_time));
					map.put("realtime", objArticle.fl_update_time);
					// Done rows also keep the done time and fl_title_flag, and they have no "back"
					// key.
					map.put("updatetime", objArticle.fd_done_time);
					map.put("tip", objArticle.fl_tips);
					map.put("fl_title_flag", objArticle.fl_title_flag);
					list.add(map);
				}
				if (flag == 2) {
					cache.approvalDone.addAll(0, list);
				} else if (flag <= 1) {
					cache.approvalDone.addAll(list);
				}
			}
			// The whole done list is passed through Utils.distinctList and replaced by its result
			// after every first load, refresh or load more, even when the reply added nothing.
			cache.approvalDone = Utils.distinctList(cache.approvalDone);
		} else if (tab == 2) {
			opRapprovalmine result = (opRapprovalmine) o;
			if (result != null && result.ext != null) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (Iterator<opapprovalmine> it = result.ext.iterator(); it.hasNext();) {
					opapprovalmine objArticle = (opapprovalmine) it.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", Integer.parseInt(objArticle.fl_id));
					map.put("than", Integer.parseInt(objArticle.fl_id));
					map.put("ftid", Integer.parseInt(objArticle.fl_ftid));
					// Mine records carry no head picture field, so every mine row shows the
					// signed-in user's avatar from UserSession.
					map.put("headpic", UserSession.getInstance().getUserAvatar());
					map.put("title", objArticle.fl_formtype);
					map.put("time", DateUtil.formatTime(objArticle.fl_beign_time));
					map.put("realtime", objArticle.fl_beign_time);
					// Only mine rows have "status"; the flag-3 click listener forwards it.
					map.put("status", objArticle.fl_result);
					map.put("wid", objArticle.fl_wid);
					map.put("tip", objArticle.fl_tips);
					map.put("back", objArticle.fl_title_flag);
					list.add(map);
				}
				if (flag == 2) {
					cache.approvalMine.addAll(0, list);
				} else if (flag <= 1) {
					cache.approvalMine.addAll(list);
				}
			}
		} else if (tab == 3) {
			opRapprovalcc result = (opRapprovalcc) o;
			if (result != null && result.ext != null) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (Iterator<opapprovalcc> it = result.ext.iterator(); it.hasNext();) {
					opapprovalcc objArticle = (opapprovalcc) it.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", Integer.parseInt(objArticle.fl_id));
					// Cc rows also parse fl_cid into "cc_id", and they use fc_id rather than fl_id
					// for "than".
					map.put("cc_id", Integer.parseInt(objArticle.fl_cid));
					map.put("than", Integer.parseInt(objArticle.fc_id));
					map.put("ftid", Integer.parseInt(objArticle.fl_ftid));
					map.put("wid", objArticle.fl_wid);
					map.put("headpic", objArticle.fl_wid_headpic);
					map.put("title", objArticle.fl_formtype);
					String dept = objArticle.fl_wid_dept != null ? "[" + getDept(objArticle.fl_wid_dept) + "]" + objArticle.fl_wid_name : objArticle.fl_wid_name + "";
					map.put("author", dept);
					map.put("time", DateUtil.formatTime(objArticle.fl_update_time));
					map.put("realtime", objArticle.fl_update_time);
					map.put("tip", objArticle.fl_tips);
					map.put("back", objArticle.fl_title_flag);
					list.add(map);
				}
				if (flag == 2) {
					cache.approvalCC.addAll(0, list);
				} else if (flag <= 1) {
					cache.approvalCC.addAll(list);
				}
			}
		}
	}

	/**
	 * The row layout depends on the tab selected now, not on the list passed in: tab 2 uses the
	 * mine layout, and every other value uses the shared one.
	 */
	private OACostControlAdapter setAdapter(ArrayList<HashMap<String, Object>> list) {
		OACostControlAdapter adapter = null;
		if (cache.approvalButtonStatus == 2) {
			adapter = new OACostControlAdapter(AppApproval.this, list, R.layout.oa_view_appmine_listitem);
		} else {
			adapter = new OACostControlAdapter(AppApproval.this, list, R.layout.oa_view_applistitem);
		}
		return adapter;
	}

	/**
	 * Flag picks the click listener and is forwarded to the detail screen. LoadMore is 0 for a
	 * first load, 1 for load more and 2 for refresh. isUserCache is true only when a tab click
	 * reuses a cached list. A new adapter is built over the whole list on every call.
	 */
	private void setContent(OACostControlAdapter adapter, final int flag, int LoadMore, boolean isUserCache) {
		lv.setAdapter(adapter);
		// This selection is replaced by the one set near the end of the method.
		lv.setSelection(getShowPosition());
		if (isUserCache) {
			// A reused list takes the footer state that was stored for the tab when it was last
			// loaded from the network.
			lv.setPullLoadEnable(getFooterVisable());
		} else {
			// A network load marks the tab as loaded. First loads and load-more store hasNextPage
			// as the tab's footer flag, while a refresh leaves the footer and its stored flag as
			// they were.
			setCachedFlag();
			/** 设置footer是否显示与隐藏 */
			if (LoadMore < 2) {
				if (!hasNextPage) {
					lv.setPullLoadEnable(false);
					setFooterVisable(false);
				} else {
					lv.setPullLoadEnable(true);
					setFooterVisable(true);
				}
			}
		}
		// After load more, the list moves to the position computed from the tab's list and the
		// page size; every other case selects position 1.
		if (LoadMore == 1) {
			lv.setSelection(getShowPosition());
		} else {
			lv.setSelection(1);
		}
		// Flag 3 comes only from the mine tab, whose rows lack "author", so this listener sends
		// "status" instead.
		if (flag == 3) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
					Intent intent = new Intent(AppApproval.this, ApprovalTabContainer.class);
					Bundle bundle = new Bundle();
					// The empty bundle adds no values; the extras below carry the data.
					intent.putExtras(bundle);
					intent.putExtra("flag", flag);
					intent.putExtra("cid", cid);
					intent.putExtra("wid", wid);
					intent.putExtra("id", String.valueOf(map.get("id")));
					intent.putExtra("ftid", String.valueOf(map.get("ftid")));
					intent.putExtra("title", (String) map.get("title"));
					intent.putExtra("pic", (String) map.get("headpic"));
					intent.putExtra("time", (String) map.get("time"));
					intent.putExtra("realtime", (String) map.get("realtime"));
					// String.valueOf turns a missing "tip" or "status" into the text "null" rather
					// than a null extra.
					intent.putExtra("tip", String.valueOf(map.get("tip")));
					intent.putExtra("status", String.valueOf(map.get("status")));
					startActivity(intent);
				}
			});
		} else {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d("position", position + "xxxxxx");
					// Only the to-do tab (flag 2) sets app_Fresh in the shared cache before the
					// detail screen opens.
					if (flag == 2) {
						cache.app_Fresh = true;
					}
					// The clicked position is stored only while the to-do tab is selected.
					if (cache.approvalButtonStatus == 0 && cache != null) {
						cache.ApprovalSelPos = position;
					}
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
					Intent intent = new Intent(AppApproval.this, ApprovalTabContainer.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.putExtra("flag", flag);
					intent.putExtra("cid", cid);
					intent.putExtra("wid", wid);
					intent.putExtra("title", (String) map.get("title"));
					intent.putExtra("ftid", String.valueOf(map.get("ftid")));
					// Done and cc rows carry "author", which the detail screen receives as "user".
					intent.putExtra("user", (String) map.get("author"));
					intent.putExtra("time", (String) map.get("time"));
					intent.putExtra("realtime", (String) map.get("realtime"));
					intent.putExtra("id", String.valueOf(map.get("id")));
					intent.putExtra("tip", String.valueOf(map.get("tip")));
					Log.d("getItemAtPosition", String.valueOf(map.get("id")));
					intent.putExtra("pic", (String) map.get("headpic"));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 获取数据
	 * 
	 * @throws Exception
	 */
	public Object getNetData(int offset, int tab) throws Exception {
		// offset is the start offset of the page. hasNextPage is decided by a second probe
		// request starting right after the page just received. With rowsOfPage 10, a reply of 7 rows sets
		// it false with no probe. A reply of 10 at offset 0 probes at offset 10, and hasNextPage is true only
		// if that probe returns a non-null ext.
		Object o = null;
		Log.d("cache.approvalButtonStatus", cache.approvalButtonStatus + "");
		// Each tab calls its own service method and casts the reply to its own type; a tab outside
		// 0 to 3 makes no request, leaves hasNextPage unchanged and returns null.
		if (tab == 0) {
			o = SolviniaAppServiceImpl.getApprovalTodo(cid, wid, offset, rowsOfPage);
			opRapproval result = (opRapproval) o;
			if (result == null || result.ext == null) {
				hasNextPage = false;
			} else {
				if (result.ext.size() < rowsOfPage) {
					hasNextPage = false;
				} else {
					// The probe's rows are not kept, so a full page always costs two requests.
					opRapproval result_next = SolviniaAppServiceImpl.getApprovalTodo(cid, wid, offset + result.ext.size(), rowsOfPage);
					if (result_next == null || result_next.ext == null) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
				}
			}
		} else if (tab == 1) {
			o = SolviniaAppServiceImpl.getApprovalDone(cid, wid, offset, rowsOfPage);
			opRapproval result = (opRapproval) o;
			if (result == null || result.ext == null) {
				hasNextPage = false;
			} else {
				if (result.ext.size() < rowsOfPage) {
					hasNextPage = false;
				} else {
					opRapproval result_next = SolviniaAppServiceImpl.getApprovalDone(cid, wid, offset + result.ext.size(), rowsOfPage);
					if (result_next == null || result_next.ext == null) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
				}
			}
		} else if (tab == 2) {
			o = SolviniaAppServiceImpl.getApprovalMine(cid, wid, offset, rowsOfPage);
			opRapprovalmine result = (opRapprovalmine) o;
			if (result == null || result.ext == null) {
				hasNextPage = false;
			} else {
				if (result.ext.size() < rowsOfPage) {
					hasNextPage = false;
				} else {
					opRapprovalmine result_next = SolviniaAppServiceImpl.getApprovalMine(cid, wid, offset + result.ext.size(), rowsOfPage);
					if (result_next == null || result_next.ext == null) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
				}
			}
		} else if (tab == 3) {
			o = SolviniaAppServiceImpl.getApprovalCC(cid, wid, offset, rowsOfPage);
			opRapprovalcc result = (opRapprovalcc) o;
			if (result == null || result.ext == null) {
				hasNextPage = false;
			} else {
				if (result.ext.size() < rowsOfPage) {
					hasNextPage = false;
				} else {
					opRapprovalcc result_next = SolviniaAppServiceImpl.getApprovalCC(cid, wid, offset + result.ext.size(), rowsOfPage);
					if (result_next == null || result_next.ext == null) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
				}
			}
		}
		// Only the first reply is returned, and readyForData casts it by tab.
		return o;
	}

	/** 获取选择的索引 **/
	private int getShowPosition() {
		// Utils.getSelPosition receives the current tab's list and the page size; a tab outside 0
		// to 3 gives position 0.
		int position = 0;
		switch (cache.approvalButtonStatus) {
			case 0:
				position = Utils.getSelPosition(cache.approvalToDo, rowsOfPage);
				break;
			case 1:
				position = Utils.getSelPosition(cache.approvalDone, rowsOfPage);
				break;
			case 2:
				position = Utils.getSelPosition(cache.approvalMine, rowsOfPage);
				break;
			case 3:
				position = Utils.getSelPosition(cache.approvalCC, rowsOfPage);
				break;
		}
		return position;
	}

	public void iB_Approval_Back_Click(View v) {
		finish();
	}

	public void approval_exit_click(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the click handler of the stored tab with a null view, so each return to this
		// screen redraws that tab, from the cached list if it has rows and otherwise through a
		// fresh load.
		switch (cache.approvalButtonStatus) {
			case 0:
				iB_Approval_Todo_Click(null);
				break;
			case 1:
				iB_Approval_Done_Click(null);
				break;
			case 2:
				iB_Approval_Mine_Click(null);
				break;
			case 3:
				iB_Approval_CC_Click(null);
				break;
		}
	}

	/**
	 * Only the latest refresh task is kept, so a new pull can cancel one that is still running.
	 */
	private GetDataTask getDataTask;

	@Override
	public void onRefresh() {
		Log.d("oa", "refresh.......");
		if (getDataTask != null) {
			// cancel(true) interrupts the running task, and AsyncTask then skips its
			// onPostExecute, so a superseded refresh does not redraw the list.
			getDataTask.cancel(true);
		}
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onLoadMore() {
		Log.d("oa", "refreshMore.......");
		// Each load-more starts a new task; none of them is tracked or cancelled.
		new GetDataTaskMore().execute();
	}

	/**
	 * Fetches the page that starts at the current list size and appends it: with 20 cached rows
	 * the request uses offset 20. An empty list skips the request but still redraws.
	 */
	private class GetDataTaskMore extends AsyncTask<Void, Void, Integer> {
		private final int tab = cache.approvalButtonStatus;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				switch (tab) {
					case 0:
						if (cache.approvalToDo.size() > 0) {
							readyForData(getNetData(cache.approvalToDo.size(), tab), 1, tab);
						}
						break;
					case 1:
						if (cache.approvalDone.size() > 0) {
							readyForData(getNetData(cache.approvalDone.size(), tab), 1, tab);
						}
						break;
					case 2:
						if (cache.approvalMine.size() > 0) {
							readyForData(getNetData(cache.approvalMine.size(), tab), 1, tab);
						}
						break;
					case 3:
						if (cache.approvalCC.size() > 0) {
							readyForData(getNetData(cache.approvalCC.size(), tab), 1, tab);
						}
						break;
				}
				// The result is the tab selected when the fetch ends, and it decides which list
				// onPostExecute draws.
				return cache.approvalButtonStatus;
			} catch (Exception e) {
				// Any exception, including a parse failure in readyForData, becomes EXCEPTION_CAUT
				// and an update-failed dialog.
				return EXCEPTION_CAUT;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// LoadMore 1 makes setContent set the footer from hasNextPage and restore the computed
			// position. onLoad runs after failures too, so the footer spinner always stops.
			if (lv != null) {
				switch (result) {
					case GET_APPROVAL_TODO_OVER:
						setContent(setAdapter(cache.approvalToDo), 2, 1, false);
						break;
					case GET_APPROVAL_DONE_OVER:
						setContent(setAdapter(cache.approvalDone), 1, 1, false);
						break;
					case GET_APPROVAL_MINE_OVER:
						setContent(setAdapter(cache.approvalMine), 3, 1, false);
						break;
					case GET_APPROVAL_CC_OVER:
						setContent(setAdapter(cache.approvalCC), 1, 1, false);
						break;
					case EXCEPTION_CAUT:
						Utils.alertDialog(AppApproval.this, "更新失败");
						Log.e("oa", "AppApproval:onPostExecute194");
						break;
				}
				onLoad();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on the thread that created it and draws the tab named by msg.what or shows the error
	 * text, then dismisses the progress dialog in every case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_APPROVAL_TODO_OVER) {
				setContent(setAdapter(cache.approvalToDo), 2, 0, false);
			} else if (msg.what == GET_APPROVAL_DONE_OVER) {
				setContent(setAdapter(cache.approvalDone), 1, 0, false);
			} else if (msg.what == GET_APPROVAL_MINE_OVER) {
				setContent(setAdapter(cache.approvalMine), 3, 0, false);
			} else if (msg.what == GET_APPROVAL_CC_OVER) {
				setContent(setAdapter(cache.approvalCC), 1, 0, false);
			} else if (msg.what == EXCEPTION_CAUT) {
				Utils.alertDialog(AppApproval.this, String.valueOf(msg.getData().getString("error")));
				Log.e("oa", "AppApproval:handleMessage");
			}
			pd.dismiss();
		}
	};

	/**
	 * Refresh: empties the captured tab's list and fetches the first page with flag 2, so the new
	 * rows land at the top of the emptied list. It returns the tab selected at the end.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private final int tab = cache.approvalButtonStatus;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				switch (tab) {
					case 0:
						if (cache != null && cache.approvalToDo.size() > 0) {
							((Integer) cache.approvalToDo.get(0).get("than")).intValue();
							// Clearing happens before the request, so if the request then fails,
							// the list stays empty until another load.
							cache.approvalToDo.clear();
						}
						break;
					case 1:
						if (cache != null && cache.approvalDone.size() > 0) {
							((Integer) cache.approvalDone.get(0).get("than")).intValue();
							cache.approvalDone.clear();
						}
						break;
					case 2:
						if (cache != null && cache.approvalMine.size() > 0) {
							((Integer) cache.approvalMine.get(0).get("than")).intValue();
							cache.approvalMine.clear();
						}
						break;
					case 3:
						if (cache != null && cache.approvalCC.size() > 0) {
							((Integer) cache.approvalCC.get(0).get("than")).intValue();
							cache.approvalCC.clear();
						}
						break;
				}
				readyForData(getNetData(0, tab), 2, tab);
				try {
					// The result is held back half a second; an interrupt during the sleep is only
					// printed, and the task still returns its result.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return cache.approvalButtonStatus;
			} catch (Exception e) {
				return EXCEPTION_CAUT;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (lv != null) {
				switch (result) {
					case GET_APPROVAL_TODO_OVER:
						// LoadMore 2 leaves the footer flags as they were and selects position 1.
						setContent(setAdapter(cache.approvalToDo), 2, 2, false);
						break;
					case GET_APPROVAL_DONE_OVER:
						setContent(setAdapter(cache.approvalDone), 1, 2, false);
						break;
					case GET_APPROVAL_MINE_OVER:
						setContent(setAdapter(cache.approvalMine), 3, 2, false);
						break;
					case GET_APPROVAL_CC_OVER:
						setContent(setAdapter(cache.approvalCC), 1, 2, false);
						break;
					case EXCEPTION_CAUT:
						Utils.alertDialog(AppApproval.this, "更新失败");
						Log.e("oa", "AppApproval:onPostExecute");
						break;
				}
				onLoad();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 设置刷新头部是否已经拥有了数据
	 */
	private void setCachedFlag() {
		// Marks the current tab as loaded from the network. It only ever sets true, and onDestroy
		// sets all four flags back to false.
		switch (cache.approvalButtonStatus) {
			case 0:
				if (!cache.appToDoCached) {
					cache.appToDoCached = true;
				}
				break;
			case 1:
				if (!cache.appDoneCached) {
					cache.appDoneCached = true;
				}
				break;
			case 2:
				if (!cache.appMineCached) {
					cache.appMineCached = true;
				}
				break;
			case 3:
				if (!cache.appCCCached) {
					cache.appCCCached = true;
				}
				break;
		}
	}

	/**
	 * 返回是否显示footerView
	 * 
	 * @return
	 */
	private boolean getFooterVisable() {
		// Returns the stored footer flag of the current tab; any value other than 0, 1 or 2 reads
		// the cc flag.
		return cache.approvalButtonStatus == 0 ? cache.isapprovalToDoFotter : (cache.approvalButtonStatus == 1 ? cache.isapprovalDoneFotter
				: (cache.approvalButtonStatus == 2 ? cache.isapprovalMineFotter : cache.isapprovalCCFotter));
	}

	/**
	 * 设置footer是否显示
	 * 
	 * @param visable
	 */
	private void setFooterVisable(boolean visable) {
		// Stores the footer flag for the current tab so that a later tab click reusing the cached
		// list can restore it; values outside 0 to 3 are ignored.
		switch (cache.approvalButtonStatus) {
			case 0:
				cache.isapprovalToDoFotter = visable;
				break;
			case 1:
				cache.isapprovalDoneFotter = visable;
				break;
			case 2:
				cache.isapprovalMineFotter = visable;
				break;
			case 3:
				cache.isapprovalCCFotter = visable;
				break;
		}
	}

	private void onLoad() {
		// Stops both the refresh header and the load-more footer, since either pull may have
		// started the task, then sets the refresh label to fixed text.
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared state so the next opening starts on tab 0 with empty lists and loads
		// from the network; the footer flags are left as they are.
		cache.approvalButtonStatus = 0;
		cache.appToDoCached = false;
		cache.appDoneCached = false;
		cache.appMineCached = false;
		cache.appCCCached = false;
		cache.approvalToDo.clear();
		cache.approvalDone.clear();
		cache.approvalCC.clear();
		cache.approvalMine.clear();
	}
}
