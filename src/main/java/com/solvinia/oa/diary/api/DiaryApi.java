package com.solvinia.oa.diary.api;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.c;
import com.loopj.android.http.r;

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
	 * newer_than and older_than bound the page window. Each int is sent as its decimal string.
	 */
	public static void listDiaries(Context context,c jsonHttpResponseHandler, String flag,int newerThan, int olderThan,
			int rowsOfPage, String cid, String wid) {
		r params = new r();
		params.a("flag", flag);
		params.a("newer_than", String.valueOf(newerThan));
		params.a("older_than", String.valueOf(olderThan));
		params.a("rowsofpage", String.valueOf(rowsOfPage));
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		get(context, context.getResources().getString(R.string.diary_root_url)	+ LIST_PATH, params, jsonHttpResponseHandler);
	}

	/**
	 * 查看日志详情
	 * @param jsonHttpResponseHandler
	 * @param id 日志id
	 * @param cid
	 * @param wid
	 */
	public static void viewDiary(Context context, c jsonHttpResponseHandler, String id, String cid, String wid) {
		r params = new r();
		params.a("id", id);
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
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
	public static void listComments(Context context, c jsonHttpResponseHandler, int olderThan,
									int newerThan, int rowsOfPage, String id, String cid, String wid) {
		// Note the argument order here: olderThan comes before newerThan, the reverse of
		// listDiaries.
		r params = new r();
		params.a("older_than", String.valueOf(olderThan));
		params.a("newer_than", String.valueOf(newerThan));
		params.a("rowsofpage", String.valueOf(rowsOfPage));
		params.a("id", id);
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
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
	public static void addComment(Context context, c jsonHttpResponseHandler, String id, String content,
								  String cid, String wid) {
		r params = new r();
		params.a("id", id);
		// The comment text is sent under the key "cot", as in createDiary.
		params.a("cot", content);
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		// Adding a comment and creating a diary use post. Listing and viewing use get.
		post(context, context.getResources().getString(R.string.diary_root_url)+COMMENT_PATH,
				params, jsonHttpResponseHandler);
	}

	public static void createDiary(Context context, c jsonHttpResponseHandler, String title,
								   String content, String cid, String wid) {
		r params = new r();
		params.a("title", title);
		// Each newline starts a new paragraph: "a\nb" becomes "<p>a</p><p>b</p>". Empty content
		// gives "<p></p>", and a trailing newline leaves an empty last paragraph. content must not
		// be null.
		params.a("cot", "<p>" + content.replaceAll("\n", "</p><p>") + "</p>");
		params.a("cid", cid);
		params.a("wid", wid);
		params.b("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
		post(context, context.getResources().getString(R.string.diary_root_url)
				+ CREATE_PATH, params,
				jsonHttpResponseHandler);
	}

}
