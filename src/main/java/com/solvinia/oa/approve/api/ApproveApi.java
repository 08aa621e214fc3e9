/*
 * Talks to the approval service in two ways: the list, form and installed-app methods send
 * requests through the inherited request method, while the build*Url methods only return a URL
 * with a query string for the caller to load. Every list method is a thin wrapper that calls
 * loadList with a fixed tab_1/tab_2/tab_3 combination and fills the filters it does not take with
 * empty strings. Wrappers without a pageSize parameter read the shared static pageSize at call
 * time.
 */
package com.solvinia.oa.approve.api;

import android.content.Context;
import android.util.Log;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ApproveApi extends BaseHttpApi {
	
	public static final String caseName = "审批";
	/**
	 * Public and not final, so any code that changes it alters the limit sent by every later call
	 * from a wrapper without its own pageSize argument; with the value 10, listRecent asks for 10
	 * rows per page.
	 */
	public static int pageSize = 10;

	public static String createPath = "mobile/create/";
	public static String listPath = "api/lists/";
	public static String formsPath = "api/get_forms/";
	/**
	 * Holds the same path as createPath; buildCreateUrl reads this one.
	 */
	public static String templatePath = "mobile/create/";
	public static String viewPath = "mobile/view/";
	public static String approvePath = "mobile/approve/";
	public static String editPath = "mobile/edit/";
	public static String installedAppsPath = "api/installed_apps/";
	
	/**
	 * 公共部分：拼装列表请求参数并发起请求
	 */
	private static void loadList(int tab_1, int tab_2, int tab_3, int currentPage, int pageSize, long wid,
			  String order, String ftype, String ftime, String keyword,
			  String typeId, String q, String mkeyword, String direction, String time,
			  AsyncHttpResponseHandler handler, Context context) {
		// Every key is added even when its value is the empty string, so the server always
		// receives the full set of list parameters; the argument order is positional and the
		// wrappers below depend on it.
		RequestParams params = new RequestParams();
		// Numbers are sent as decimal strings; for example, listTab2Desc yields tab_1=1, tab_2=2,
		// tab_3=0 and page set to its currentPage.
		params.add("tab_1", String.valueOf(tab_1));
		params.add("tab_2", String.valueOf(tab_2));
		params.add("tab_3", String.valueOf(tab_3));
		params.add("page", String.valueOf(currentPage));
		params.add("limit", String.valueOf(pageSize));
		params.add("wid", String.valueOf(wid));
		params.add("order", order);
		params.add("ftype", ftype);
		params.add("ftime", ftime);
		params.add("keyword", keyword);
		// The typeId argument goes out under the key fwid, and time below goes out under ts.
		params.add("fwid", typeId);
		params.add("q", q);
		params.add("mkeyword", mkeyword);
		params.add("direction", direction);
		params.add("ts", time);
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
		// The root URL is read through AppContextHolder rather than the context argument, which is
		// only passed on to request.
		String URL = AppContextHolder.getContext().getString(R.string.approve_root_url) + listPath;
		request(context, URL, params, handler);
	}

	//1.(tab_1=1,tab_2=1,tab_3=1)
	//1.1默认每页条数
	public static void listFiltered(int currentPage, long wid, String order, String direction, String time,
			   			AsyncHttpResponseHandler handler, Context context) {
		// Sends tabs 1/1/1 with the static pageSize and only order, direction and time as filters.
		loadList(1, 1, 1, currentPage, pageSize, wid, order, "", "", "", "", "", "",
				direction, time, handler, context);
	}

	//1.2分页
	public static void listPaged(int currentPage, int pageSize, long wid, String order, String ftype, String ftime, String keyword,
			 String typeId, String q, String direction, String time,
			 AsyncHttpResponseHandler handler, Context context) {
		// Same tabs as listFiltered but with the caller's page size and the full filter set except
		// mkeyword.
		loadList(1, 1, 1, currentPage, pageSize, wid, order, ftype, ftime, keyword,
				typeId, q, "", direction, time, handler, context);
	}

	//2.(tab_1=1,tab_2=1,tab_3=2)
	//2.1分页
	public static void listAlternatePaged(int currentPage, int pageSize, long wid, String order, String ftype, String ftime, String keyword,
				  String typeId, String q, String direction, String time,
				  AsyncHttpResponseHandler handler, Context context) {
		// Differs from listPaged only in tab_3=2.
		loadList(1, 1, 2, currentPage, pageSize, wid, order, ftype, ftime, keyword,
				typeId, q, "", direction, time, handler, context);
	}

	//2.2默认每页条数
	public static void listAlternate(int currentPage, long wid, String order, String direction, String time,
				 AsyncHttpResponseHandler handler, Context context) {
		loadList(1, 1, 2, currentPage, pageSize, wid, order, "", "", "", "", "", "",
				 direction, time, handler, context);
	}

	//3.(tab_1=1,tab_2=1,tab_3=3 且order=desc和time默认为空)
	public static void listRecent(int currentPage, long wid,
							 AsyncHttpResponseHandler handler, Context context) {
		// Order is fixed to desc and direction and time are empty; listRecentAlt below sends
		// exactly the same parameters.
		loadList(1, 1, 3, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}

	//3.1别名的方法，和上面是一样的
	public static void listRecentAlt(int currentPage, long wid,
				  AsyncHttpResponseHandler handler, Context context) {
		loadList(1, 1, 3, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}

	//4.(tab_1=1,tab_2=2,tab_3=0 且order=desc和time默认为空)
	public static void listTab2Desc(int currentPage, long wid,
					   AsyncHttpResponseHandler handler, Context context) {
		// Same fixed desc request shape as listRecent but with tab_2=2 and tab_3=0.
		loadList(1, 2, 0, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}

	//5.(tab_1=1,tab_2=3,tab_3=0 且order=desc和time默认为空)
	public static void listTab3Desc(int currentPage, long wid,
							   AsyncHttpResponseHandler handler, Context context) {
		loadList(1, 3, 0, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}
	
	//6.(tab_2=4,tab_3=1)
	//6.1分页
	public static void listTab4Paged(int currentPage, int pageSize, long wid, String order, String keyword, String ftype,
				 String direction, String time,
				 AsyncHttpResponseHandler handler, Context context) {
		// The positional arguments shift here: keyword is sent as q and ftype as mkeyword, while
		// the ftype, ftime, keyword and fwid keys go out empty.
		loadList(1, 4, 1, currentPage, pageSize, wid, order, "", "", "", "", keyword, ftype,
				direction, time, handler, context);
	}
	
	
	//7.(tab_2=4,tab_3=1)
	//7.1分页
	public static void listTab4Filtered(int currentPage, int pageSize, long wid, String order, String ftype, String ftime,
				String keyword, String typeId, String q, String mkeyword, String direction,
				String time, AsyncHttpResponseHandler handler, Context context) {
		// Passes every filter through to its own key, unlike listTab4Paged, which uses the same
		// tabs.
		loadList(1, 4, 1, currentPage, pageSize, wid, order, ftype, ftime, keyword,
				 typeId, q, mkeyword, direction, time, handler, context);
	}
	
	//8.(tab_2=4,tab_3=2)
	//8.1排序
	public static void listTab4Sorted(int currentPage, long wid, String order, String keyword, String ftype, String direction,
				  String time, AsyncHttpResponseHandler handler, Context context) {
		// Uses the same shifted mapping as listTab4Paged, keyword as q and ftype as mkeyword, but
		// with tab_3=2 and the static pageSize.
		loadList(1, 4, 2, currentPage, pageSize, wid, order, "", "", "",
				"", keyword, ftype, direction, time, handler, context);
	}
	

	//8.2分页
	public static void listTab4AltPaged(int currentPage, int pageSize, long wid, String order, String ftype, String ftime,
				 String keyword, String typeId, String q, String mkeyword, String direction,
				 String time, AsyncHttpResponseHandler handler, Context context) {
		loadList(1, 4, 2, currentPage, pageSize, wid, order, ftype, ftime, keyword,
				typeId, q, mkeyword, direction, time, handler, context);
	}
	

	
	//10.(tab_2=4,tab_3=3) order=desc
	public static void listTab4Desc(int currentPage, long wid,
				AsyncHttpResponseHandler handler, Context context) {
		// Fixed desc request with tab_2=4 and tab_3=3; listTab4DescAlt differs only in tab_3=4.
		loadList(1, 4, 3, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}
	

	//11.(tab_2=4,tab_3=4) order=desc
	public static void listTab4DescAlt(int currentPage, long wid,
					AsyncHttpResponseHandler handler, Context context) {
		loadList(1, 4, 4, currentPage, pageSize, wid, "desc", "", "", "",
				"", "", "", "", "", handler, context);
	}

	
	/**
	 * 获得公司已安装的应用
	 */
	public static void requestInstalledApps(Context context, String corpId, AsyncHttpResponseHandler handler) {
		// Sends only cid; unlike the other requests here it adds no solvinia_caseid.
		RequestParams params = new RequestParams();
		params.put("cid", corpId);
		String URL = context.getResources().getString(R.string.approve_root_url) + installedAppsPath;
		request(context, URL, params, handler);
	}

	/**
	 * 获得审批表单
	 */
	public static void requestForm(long wid, Context context, AsyncHttpResponseHandler handler){
		// The long wid is sent as a decimal string next to the case id.
		RequestParams params = new RequestParams();
		params.put("wid", String.valueOf(wid));
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
		String URL = context.getResources().getString(R.string.approve_root_url) + formsPath;		
		request(context, URL, params, handler);
	}
		
	/**
	 * Nothing is sent; the URL is the root string resource, the approve path, a question mark and
	 * the string form RequestParams gives for its entries, including the inherited requestType
	 * under type.
	 */
	public static String buildApproveUrl(String formListId, String approveId, String approveTaskId, String wid){
		RequestParams params = new RequestParams();
		params.put("form_list_id", formListId); 
		params.put("process_id", approveId);
		params.put("task_id", approveTaskId);
		params.put("worker_id", wid);
		params.put("type", requestType);
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
	    return AppContextHolder.getContext().getResources().getString(R.string.approve_root_url) + approvePath + "?" + params;
	}
	
	/**
	 * Same shape as buildApproveUrl without task_id, aimed at the view path.
	 */
	public static String buildViewUrl(String formListId, String approveId, String wid){
		RequestParams params = new RequestParams();
		params.put("form_list_id", formListId); 
		params.put("process_id", approveId);
		params.put("worker_id", wid);
		params.put("type", requestType);
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
	    return AppContextHolder.getContext().getResources().getString(R.string.approve_root_url) + viewPath + "?" + params;
	}
	
	public static String buildCreateUrl(String approveId, String wid) {
		RequestParams params = new RequestParams();
		params.put("template_id", approveId);
		params.put("worker_id", wid);
		params.put("type", requestType);
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
		String URL = AppContextHolder.getContext().getResources().getString(R.string.approve_root_url) + templatePath + "?" + params;
		// The full URL, worker id and case id included, is written to the info log under the tag
		// HttpClient.
		Log.i("HttpClient", URL);
		return URL;
	}
	
	public static String buildEditUrl(String approveId, String wid){
		RequestParams params = new RequestParams();
		// The approveId argument is sent as form_list_id, the same key the approve and view URLs
		// fill from formListId.
		params.put("form_list_id", approveId);
		params.put("worker_id", wid);
		params.put("type", requestType);
		params.add("solvinia_caseid", AppState.getAppCaseId("审批"));
		String URL = AppContextHolder.getContext().getResources().getString(R.string.approve_root_url) + editPath + "?" + params;
		Log.i("HttpClient", URL);
		return URL;
	}
}
