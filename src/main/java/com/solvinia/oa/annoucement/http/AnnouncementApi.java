package com.solvinia.oa.annoucement.http;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.c;

public class AnnouncementApi extends BaseHttpApi {
	/**
	 * Same text as the literal passed to AppState.getCaseId below; change both together.
	 */
	public static final String caseName = "公告";
	// 查看公告详情
	public static String viewPath = "api/view/";
	// 查看公告列表
	public static String listPath = "api/list/";

	public static void requestDetail(Context context, c handler, String notice_id, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.a("notice_id", notice_id);
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getCaseId("公告"));
		// The paths are public and non-final, so reassigning viewPath or listPath changes every
		// later request URL.
		String URL = context.getResources().getString(R.string.annoucement_root_url) + viewPath;
		request(context, URL, params, handler);
	}

	/**
	 * All paging and id arguments are sent as given, with no checks.
	 */
	public static void requestList(Context context, c handler, String newer_than, String older_than, String rowsofpage, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.a("newer_than", newer_than);
		params.a("older_than", older_than);
		params.a("rowsofpage", rowsofpage);
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getCaseId("公告"));
		String URL = context.getResources().getString(R.string.annoucement_root_url) + listPath;
		request(context, URL, params, handler);
	}
}
