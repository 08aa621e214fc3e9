/*
 * Builds signed requests for the service list and for service items, and the URL of one service
 * item page. Each signed call fills a template whose key=value pairs are in alphabetical key order
 * with signKey appended, and sends the MD5 of the result from CryptoUtil.md5 as "sign". Timestamps
 * are device-clock seconds with no server offset, unlike EventRequest. All three base URLs are
 * built once, when the class loads, from institution_root_url.
 */
package com.solvinia.oa.institution.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CryptoUtil;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvinia.oa.common.http.BaseHttpApi;

import java.security.NoSuchAlgorithmException;

public class ServiceRequest extends BaseHttpApi {
	private static final String signKey = "YOUR_SIGN_KEY";
	/**
	 * signKey is joined to the last value with no separator. The %d slots need integral values:
	 * cid, listNum and timeStamp.
	 */
	private static final String signTemplateWithKeyword = "cid=%d&keyword=%s&limitName=%s&limitOrder=%s&limitValue=%s&listNum=%d&serviceId=%s&timeStamp=%d"
			+ signKey;
	private static final String signTemplate = "cid=%d&limitName=%s&limitOrder=%s&limitValue=%s&listNum=%d&timeStamp=%d"
			+ signKey;

	/**
	 * Read through AppContextHolder at class load. showServiceItemUrl also decides which links
	 * stay inside the service detail WebView.
	 */
	public static final String serviceItemListUrl = AppContextHolder
			.getContext().getString(R.string.institution_root_url)
			+ "index.php/interface/getServiceItemList";
	public static final String serviceListUrl = AppContextHolder.getContext()
			.getString(R.string.institution_root_url)
			+ "index.php/interface/getServiceList";
	public static final String showServiceItemUrl = AppContextHolder
			.getContext().getString(R.string.institution_root_url)
			+ "index.php/mobile/showServiceItem";

	@SuppressLint("DefaultLocale")
	public static void requestServiceItems(Context context, AsyncHttpResponseHandler handler,
			long cid, String serviceId, String keyword, int listNum,
			String limitName, String limitValue, String limitOrder) {
		// Device clock in seconds, with no server time offset applied.
		long timeStamp = System.currentTimeMillis() / 1000;
		// Example: cid 5, keyword "", limitName "id", limitOrder "desc", limitValue "", listNum
		// 10, serviceId "2" and timestamp T give
		// cid=5&keyword=&limitName=id&limitOrder=desc&limitValue=&listNum=10&serviceId=2&timeStamp=T
		// followed immediately by signKey.
		String formatStr = String.format(signTemplateWithKeyword, cid, keyword,
				limitName, limitOrder, limitValue, listNum, serviceId,
				timeStamp);

		// If MD5 is unavailable, the catch below ends the call without sending anything, so the
		// handler receives no callbacks.
		try {
			String sign = CryptoUtil.md5(formatStr);

			RequestParams params = new RequestParams();
			// cid is put as a long here, while requestServiceList puts it as a string.
			params.put("cid", cid);
			params.put("serviceId", serviceId);
			params.put("keyword", keyword);
			params.put("timeStamp", String.valueOf(timeStamp));
			params.put("listNum", String.valueOf(listNum));
			params.put("limitName", limitName);
			params.put("limitValue", limitValue);
			params.put("limitOrder", limitOrder);
			params.put("sign", sign);

			get(context, serviceItemListUrl, params, handler);
		} catch (NoSuchAlgorithmException e) {

		}
	}

	@SuppressLint("DefaultLocale")
	public static void requestServiceList(Context context, AsyncHttpResponseHandler handler,
			long cid, int listNum, String limitName, String limitValue,
			String limitOrder) {
		long timeStamp = System.currentTimeMillis() / 1000;
		String formatStr = String.format(signTemplate, cid, limitName,
				limitOrder, limitValue, listNum, timeStamp);

		try {
			String sign = CryptoUtil.md5(formatStr);

			RequestParams params = new RequestParams();
			params.put("cid", String.valueOf(cid));
			params.put("timeStamp", String.valueOf(timeStamp));
			params.put("listNum", String.valueOf(listNum));
			params.put("limitName", limitName);
			params.put("limitValue", limitValue);
			params.put("limitOrder", limitOrder);
			params.put("sign", sign);

			get(context, serviceListUrl, params, handler);
		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Unsigned and includes the inherited typeValue. PrivilegeServiceDetailFragment passes
	 * AppState.selectedCorpId as wid.
	 */
	public static String buildShowServiceItemUrl(int id, long wid) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		params.put("wid", String.valueOf(wid));
		params.put("type", typeValue);
		String url = showServiceItemUrl + "?" + params.toString();

		Log.i("HttpClinent", url);
		return url;
	}
}
