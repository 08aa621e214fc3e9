/*
 * Builds GET requests to the institution server for event lists, info lists, visible wids and
 * group joining, plus plain URLs for showing one event or one info page. Each signed call writes
 * its values into a string of key=value pairs with keys in alphabetical order, passes that string
 * and signKey to the inherited sign, and sends the same values as query parameters plus "sign".
 * List requests go through executeInfoList or executeActList. Those lists are ordered by "id"
 * descending and use limitValue as a paging cursor: empty for the first page, and the last shown
 * id for later pages. Timestamps are server-adjusted seconds from generateTimeStamp, except in
 * applyJoinGroup, where the caller passes one in.
 */
package com.solvinia.oa.institution.request;

import android.content.Context;
import android.util.Log;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventRequest extends BaseHttpApi {
	/**
	 * Page size, kept as a string because it goes into both the signed string and the params.
	 */
	public static final String defaultListNum = "10";

	public static final String signKey = "YOUR_SIGN_KEY";

	public static final String infoListPath = "index.php/interface/getInfoList";
	public static final String actListPath = "index.php/interface/getActList";
	public static final String visibleWidsPath = "index.php/interface/getVisibleWids";
	public static final String showActPath = "index.php/mobile/showAct";
	public static final String showInfoPath = "index.php/mobile/showInfo";

	/**
	 * Both addresses are read when the class loads through AppContextHolder, so that context has
	 * to be available before EventRequest is first touched.
	 */
	public static  String imServerAddress = AppContextHolder.getContext().getString(R.string.im_server_address);
	public static String joinGroupAddress = AppContextHolder.getContext().getString(R.string.institution_join_group_address);

	/**
	 * 从服务端获取用户所在群的Id
	 */
	public static void requestUserGroups(Context context, String cid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		// The user id comes from the session, not from the caller. This request carries no sign.
		params.put("uid", String.valueOf(UserSession.getInstance().getUserId()));

		// organization groups
		get(context, imServerAddress + "group/getgroups/org", params, responseHandler);

	}

	/**
	 * 获取所有的Info
	 */
	public static void requestInfos(String cid, Context context, AsyncHttpResponseHandler handler) {
		// First page: an empty limitValue means no cursor.
		executeInfoList(cid, generateTimeStamp(), defaultListNum, "id", "",
				"desc", context, handler);
	}
	
	// 以从xxxx起始的Id起
	public static void requestInfosFiltered(String cid, String startId,
			Context context, AsyncHttpResponseHandler handler) {
		executeInfoList(cid, generateTimeStamp(), defaultListNum, "id",
				startId, "desc", context, handler);
	}

	private static void executeInfoList(String cid, String timeStamp,
			String listNum, String limitName, String limitValue,
			String limitOrder, Context context, AsyncHttpResponseHandler handler) {
		// Each value in the signed string comes from the same argument that is put into params
		// below, so the signed text and the sent values agree.
		String signStr = String
				.format("cid=%s&limitName=%s&limitOrder=%s&limitValue=%s&listNum=%s&timeStamp=%s",
						cid, limitName, limitOrder, limitValue, listNum,
						timeStamp);

		RequestParams params = new RequestParams();
		params.put("cid", cid);		
		params.put("timeStamp", timeStamp);
		
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Converts the seconds timestamp into a readable date only for logging. A timeStamp that
		// is not numeric would throw NumberFormatException here.
		String dateStr=sdf.format(new Date(Long.valueOf(timeStamp) * 1000));
		Log.i("HttpClient", dateStr);
		
		params.put("listNum", listNum);
		params.put("limitName", limitName);
		params.put("limitOrder", limitOrder);
		params.put("limitValue", limitValue);
		Log.i("HttpClient", signStr);
		params.put("sign", sign(signKey, signStr));

		final String infoListUrl = context.getResources().getString(
				R.string.institution_root_url)
				+ infoListPath;

		get(context, infoListUrl, params, handler);
	}

	/**
	 * 查询关键字为searchKeyword的活动列表
	 */
	public static void requestActsByValue(String cid, String searchKeyword,
			Context context, AsyncHttpResponseHandler handler) {
		// Search leaves type and uid empty, sets the keyword, and asks for 9999 items with no
		// cursor.
		executeActList(cid, "", "", searchKeyword, generateTimeStamp(), "9999",
				"id", "", "desc", context, handler);
	}

	/**
	 * 获取最近的活动列表
	 */
	public static void requestRecentActs(String cid, Context context,
			AsyncHttpResponseHandler handler) {
		// The type code is "1" for recent, "2" for past and "3" for the user's own events. Each
		// Filtered variant below sends the same code as its unfiltered pair; only "3" also sends a
		// uid.
		executeActList(cid, "1", "", "", generateTimeStamp(), defaultListNum,
				"id", "", "desc", context, handler);
	}

	/**
	 * 获取往期的活动列表
	 */
	public static void requestPastActs(String cid, Context context, AsyncHttpResponseHandler handler) {
		executeActList(cid, "2", "", "", generateTimeStamp(), defaultListNum,
				"id", "", "desc", context, handler);
	}

	/**
	 * 获取我的活动列表
	 */
	public static void requestMyActs(String cid, String uid, Context context,
			AsyncHttpResponseHandler handler) {
		executeActList(cid, "3", uid, "", generateTimeStamp(), defaultListNum,
				"id", "", "desc", context, handler);
	}

	// 以从xxxx起始的Id起
	public static void requestRecentActsFiltered(String cid, String startId,
			Context context, AsyncHttpResponseHandler handler) {
		// Same as requestRecentActs except that startId becomes limitValue, the cursor for the
		// next page.
		executeActList(cid, "1", "", "", generateTimeStamp(), defaultListNum,
				"id", startId, "desc", context, handler);
	}

	// 以从xxxx起始的Id起
	public static void requestPastActsFiltered(String cid, String startId,
			Context context, AsyncHttpResponseHandler handler) {
		executeActList(cid, "2", "", "", generateTimeStamp(), defaultListNum,
				"id", startId, "desc", context, handler);
	}

	// 以从xxxx起始的Id起
	public static void requestMyActsFiltered(String cid, String uid,
			String startId, Context context, AsyncHttpResponseHandler handler) {
		executeActList(cid, "3", uid, "", generateTimeStamp(), defaultListNum,
				"id", startId, "desc", context, handler);
	}

	private static void executeActList(String cid, String type, String uid,
			String keyword, String timeStamp, String listNum,
			String limitName, String limitValue, String limitOrder,
			Context context, AsyncHttpResponseHandler handler) {
		// Empty values still appear in the signed string. Example for a first recent page with cid
		// 12 and timestamp T:
		// cid=12&keyword=&limitName=id&limitOrder=desc&limitValue=&listNum=10&timeStamp=T&type=1&uid=
		String signStr = String
				.format("cid=%s&keyword=%s&limitName=%s&limitOrder=%s&limitValue=%s&listNum=%s&timeStamp=%s&type=%s&uid=%s",
						cid, keyword, limitName, limitOrder, limitValue,
						listNum, timeStamp, type, uid);

		RequestParams params = new RequestParams();
		params.put("cid", cid);
		params.put("type", type);
		params.put("uid", uid);
		params.put("keyword", keyword);
		params.put("timeStamp", timeStamp);
		params.put("listNum", listNum);
		params.put("limitName", limitName);
		params.put("limitValue", limitValue);
		params.put("limitOrder", limitOrder);

		Log.i("HttpClient", signStr);
		params.put("sign", sign(signKey, signStr));

		final String actListUrl = context.getResources().getString(
				R.string.institution_root_url)
				+ actListPath;
		get(context, actListUrl, params, handler);
	}

	/**
	 * Adds the session's server time offset to the device's millisecond clock and keeps the first
	 * 10 digits. While that sum has 13 digits, this equals dividing by 1000: 1234567890123 ms
	 * gives "1234567890".
	 */
	private static String generateTimeStamp() {
		return String.valueOf(UserSession.getInstance().getServerTimeOffset() + System.currentTimeMillis()).substring(0, 10);
	}

	/**
	 * 申请入群
	 */
	public static void applyJoinGroup(Context context, String cid,
			String groupId, String groupName, String groupLogo,
			String timeStamp, AsyncHttpResponseHandler handler) {
		// The user id and name are taken from the session. The timestamp comes from the caller,
		// unlike the other signed calls.
		String uid = String.valueOf(UserSession.getInstance().getUserId());
		String name = UserSession.getInstance().getUserName();
		String signStr = String
				.format("cid=%s&groupId=%s&groupLogo=%s&groupName=%s&name=%s&timeStamp=%s&uid=%s",
						cid, groupId, groupLogo, groupName, name, timeStamp,
						uid);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("cid", cid);
		params.put("name", name);
		params.put("groupId", groupId);
		params.put("groupName", groupName);
		params.put("groupLogo", groupLogo);
		params.put("timeStamp", timeStamp);
		params.put("sign", sign(signKey, signStr));

		get(context, joinGroupAddress
				+ "/index.php/interface/applyJoinGroup", params, handler);
	}

	/**
	 * Unsigned. The URL is the root URL, the showAct path and "?", followed by the params joined
	 * by RequestParams.toString, including the inherited typeValue.
	 */
	public static String buildShowActUrl(String id, String wid) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("wid", wid);
		params.put("type", typeValue);
		Log.i("HttpClient", AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showActPath + "?" + params.toString());
		return AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showActPath + "?" + params.toString();
	}

	/**
	 * Same as buildShowActUrl but without the type parameter.
	 */
	public static String buildShowActUrlWithoutType(String id, String wid) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("wid", wid);
		Log.i("HttpClient", AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showActPath + "?" + params.toString());

		return AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showActPath + "?" + params.toString();
	}

	/**
	 * Unsigned info page URL with only the id parameter.
	 */
	public static String buildShowInfoUrl(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		Log.i("HttpClient", AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showInfoPath + "?" + params.toString());

		return AppContextHolder
				.getContext().getResources().getString(
						R.string.institution_root_url)
				+ showInfoPath + "?" + params.toString();
	}

	/**
	 * Signed over cid and timeStamp only.
	 */
	public static void requestVisibleWids(Context context, String cid,
			AsyncHttpResponseHandler loadHandler) {
		RequestParams params = new RequestParams();
		String impTime = generateTimeStamp();
		Logger.log("kkk", impTime);
		String signStr = String.format("cid=%s&timeStamp=%s", cid, impTime);
		params.put("cid", cid);
		params.put("timeStamp", impTime);
		Log.i("HttpClient", signStr);
		params.put("sign", sign(signKey, signStr));
		get(context, context.getResources().getString(
				R.string.institution_root_url) + visibleWidsPath, params,
				loadHandler);

	}

}
