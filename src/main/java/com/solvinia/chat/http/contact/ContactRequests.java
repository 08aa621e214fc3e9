/*
 * Builds form parameters for two contact lookups and passes them to the inherited request helper.
 * Each endpoint URL comes from string resources, and the response goes to the caller's handler.
 */
package com.solvinia.chat.http.contact;

import android.content.Context;

import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ContactRequests extends BaseHttpApi {

	public static void getCommonContacts(String wid, AsyncHttpResponseHandler ajaxCallBack,
			Context context) {
		RequestParams params = new RequestParams();
		params.add("wid", wid);
		// The URL is read from app resources, so callers must pass a usable Context.
		String url = context.getResources().getString(
				R.string.get_common_contact_url);
		request(context, url, params, ajaxCallBack);
	}

	public static void searchFriends(String username, AsyncHttpResponseHandler ajaxCallBack,
			Context context) {
		RequestParams params = new RequestParams();
		params.add("username", username);
		String url = context.getResources().getString(
				R.string.search_friends_url);
		request(context, url, params, ajaxCallBack);

	}
}
