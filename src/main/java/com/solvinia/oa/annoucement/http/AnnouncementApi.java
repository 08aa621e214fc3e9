/*
 * Sends the announcement service's detail and list requests. Each method packs its arguments into
 * RequestParams, adds the case id that AppState returns for the same string as caseName, and
 * appends a relative path to the root URL string resource before handing everything to the
 * inherited request method.
 */
package com.solvinia.oa.annoucement.http;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AnnouncementApi extends BaseHttpApi {
	public static final String caseName = "公告";
	// 查看公告详情
	public static String viewPath = "api/view/";
	// 查看公告列表
	public static String listPath = "api/list/";

	public static void requestDetail(Context context, AsyncHttpResponseHandler handler, String notice_id, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("notice_id", notice_id);
		params.put("cid", cid);
		params.put("wid", wid);
		params.add("solvinia_caseid", AppState.getAppCaseId("公告"));
		String URL = context.getResources().getString(R.string.annoucement_root_url) + viewPath;
		request(context, URL, params, handler);
	}

	/**
	 * The paging bounds and page size are passed through as the caller's strings, with no parsing
	 * or defaults applied here.
	 */
	public static void requestList(Context context, AsyncHttpResponseHandler handler, String newer_than, String older_than, String rowsofpage, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("newer_than", newer_than);
		params.put("older_than", older_than);
		params.put("rowsofpage", rowsofpage);
		params.put("cid", cid);
		params.put("wid", wid);
		params.add("solvinia_caseid", AppState.getAppCaseId("公告"));
		String URL = context.getResources().getString(R.string.annoucement_root_url) + listPath;
		request(context, URL, params, handler);
	}
}
