/*
 * Builds the CRM contact-schedule list request as JSON, RSA-encrypts it in segments with the
 * embedded key through CryptoUtil, and sends the segments as numbered query parameters in a GET to
 * the CRM root URL joined with LIST_PATH.
 */
package com.solvinia.oa.crm.schedule;

import android.content.Context;

import com.solvinia.android.util.CryptoUtil;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.solvinia.oa.crm.bean.ContactScheduleRequest;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.List;

/**
 * CRM接口
 */
public class ContactScheduleApi extends BaseHttpApi {

	public static final String MODULE_NAME = "CRM";
	/**
	 * Key passed to CryptoUtil.rsaEncrypt for every request this class sends.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAz3JslMMyJrjONVVnkr6wBAh3yVhIo1PZ7Phu3jLjWGVKZVPk8u9ti/8vamPD9R2IRPJ6KQ2I8zQkW1PeoX3Q0MvIhetDY7tKzaTy0XzhTgnVgkA6v0d4FfniyRDTygnaTAEHRjYIKheYe04f43YDL6J0ex1hr8OYS9gYhdx9oQIDAQAB";

	private static final String LIST_PATH = "index.php/mobile/lxjhlist";


	/**
	 * 请求转为json后用RSA公钥分段加密，各段以content[i]参数拼到url上
	 */
	public static void loadContactSchedules(Context context, long caseId, AsyncHttpResponseHandler jsonHttpResponseHandler) throws Exception {
		ContactScheduleRequest request = new ContactScheduleRequest(caseId);
		request.setType(1);
		// The query string starts with '?' even when no segments follow; a null list from
		// rsaEncrypt leaves just '?'.
		StringBuilder urlBuilder = new StringBuilder("?");
		String json = JsonUtil.toJson(request);
		Logger.log("json", json);
		List<String> encryptList = CryptoUtil.rsaEncrypt(json.getBytes(), PUBLIC_KEY);
		if(encryptList != null) {
			for(int i = 0; i < encryptList.size(); i++) {
				// Two segments give ?content[0]=A&content[1]=B; the index records each segment's
				// order.
				if (i > 0) {
					urlBuilder.append("&");
				}
				// Each segment is URL-encoded as UTF-8 so reserved characters in it cannot break
				// the query string.
				urlBuilder.append("content["+i+"]=").append(URLEncoder.encode(encryptList.get(i), "utf-8"));
			}
		}

		get(context, context.getResources().getString(R.string.crm_root_url) + LIST_PATH + urlBuilder.toString(), null, jsonHttpResponseHandler);
	}
	

}
