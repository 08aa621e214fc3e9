/*
 * Static helpers that build RequestParams for the diary module's list, view, comment-list,
 * add-comment and create calls and hand them to BaseHttpApi, with reads sent by get and writes by
 * post. Each call looks up the module's case id in AppState by MODULE_NAME and joins
 * diary_root_url from resources with its path constant.
 */
package com.solvinia.oa.diary.api;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Every call adds solvinia_caseid for this module. The paths have no leading slash, so diary_root_url
 * is expected to end with '/'.
 */
public class DiaryApi extends BaseHttpApi {
	public static final String MODULE_NAME = "日志";
	public static final String LIST_PATH = "index.php/api/list";
	public static final String VIEW_PATH = "index.php/api/view";
	public static final String COMMENTS_PATH = "index.php/api/getComments";
	public static final String COMMENT_PATH = "index.php/api/comment";
	public static final String CREATE_PATH = "index.php/api/create";

	/**
	 * Paging bounds and page size are ints sent as decimal strings; listComments takes olderThan
	 * before newerThan, the reverse of this order, so callers must match each signature.
	 */
	public static void listDiaries(Context context,AsyncHttpResponseHandler jsonHttpResponseHandler, String flag,int newerThan, int olderThan,
			int rowsOfPage, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("flag", flag);
		params.put("newer_than", String.valueOf(newerThan));
		params.put("older_than", String.valueOf(olderThan));
		params.put("rowsofpage", String.valueOf(rowsOfPage));
		params.put("cid", cid);
		params.put("wid", wid);
		// add, unlike put, appends a value under a key that loopj's RequestParams lets hold
		// several values.
		params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		get(context, context.getResources().getString(R.string.diary_root_url)	+ LIST_PATH, params, jsonHttpResponseHandler);
	}

	/**
	 * 查看日志详情
	 * @param jsonHttpResponseHandler
	 * @param id 日志id
	 * @param cid
	 * @param wid
	 */
	public static void viewDiary(Context context, AsyncHttpResponseHandler jsonHttpResponseHandler, String id, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("cid", cid);
		params.put("wid", wid);
		// The diary id selects which entry the server returns; cid and wid are passed as given.
		params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		get(context, context.getResources().getString(R.string.diary_root_url)+VIEW_PATH,
				params, jsonHttpResponseHandler);
	}

	/**
	 * 获取评论列表
	 * @param jsonHttpResponseHandler
	 * @param olderThan 某个timestamp以前
	 * @param newerThan 某个timestamp以后
	 * @param rowsOfPage 每页行数
	 * @param id 日志id
	 * @param cid
	 * @param wid
	 */
	public static void listComments(Context context, AsyncHttpResponseHandler jsonHttpResponseHandler, int olderThan,
									int newerThan, int rowsOfPage, String id, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("older_than", String.valueOf(olderThan));
		params.put("newer_than", String.valueOf(newerThan));
		params.put("rowsofpage", String.valueOf(rowsOfPage));
		params.put("id", id);
		params.put("cid", cid);
		params.put("wid", wid);
		params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		get(context, context.getResources().getString(R.string.diary_root_url)+COMMENTS_PATH,
				params, jsonHttpResponseHandler);
	}

	/**
	 * 添加评论
	 * @param jsonHttpResponseHandler
	 * @param id 日志id
	 * @param content 评论内容
	 * @param cid
	 * @param wid
	 */
	public static void addComment(Context context, AsyncHttpResponseHandler jsonHttpResponseHandler, String id, String content,
								  String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The comment text goes under key cot, the same key createDiary uses for the diary body.
		params.put("cot", content);
		params.put("cid", cid);
		params.put("wid", wid);
		params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		// Sent by POST like createDiary; the three read calls use GET.
		post(context, context.getResources().getString(R.string.diary_root_url)+COMMENT_PATH,
				params, jsonHttpResponseHandler);
	}

	public static void createDiary(Context context, AsyncHttpResponseHandler jsonHttpResponseHandler, String title,
								   String content, String cid, String wid) {
		RequestParams params = new RequestParams();
		params.put("title", title);
		// Each line becomes a paragraph, so "a\nb" becomes "<p>a</p><p>b</p>" and empty content
		// still sends "<p></p>". content must not be null, and a "\r\n" break leaves the '\r' at
		// the end of the earlier paragraph.
		params.put("cot", "<p>" + content.replaceAll("\n", "</p><p>") + "</p>");
		params.put("cid", cid);
		params.put("wid", wid);
		params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		post(context, context.getResources().getString(R.string.diary_root_url)
				+ CREATE_PATH, params,
				jsonHttpResponseHandler);
	}

}
