package com.solvinia.oa.common.http;

import android.content.Context;

import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unread-count requests. The two calls send their fields in different shapes.
 */
public class UnreadCountApi extends BaseHttpApi {

    /**
     * 请求数据
     */
    public static void getUnreadCount(Context context, AsyncHttpResponseHandler responseHandler, long id, int type,
            int toAppId, int toAppType, long toAppInstanceId, int count) {

        // The body is an object whose "msgTypeList" holds one element, and it is posted as the
        // single "data" parameter.
        JSONObject mainJsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject childJsonObject = new JSONObject();
        try {
            childJsonObject.put("id", id);
            childJsonObject.put("type", type);
            childJsonObject.put("toAppId", toAppId);
            childJsonObject.put("toAppInstanceId", toAppInstanceId);
            jsonArray.put(childJsonObject);
            mainJsonObject.put("msgTypeList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("data", mainJsonObject);
        post(context, context.getResources().getString(R.string.get_oa_unread_count_url), params, responseHandler);
    }

    /**
     * 请求数据
     */
    public static void refreshUnreadCount(Context context, AsyncHttpResponseHandler responseHandler, long id, int type,
            int toAppId, int toAppType, long toAppInstanceId, String timeStamp) {
        // Here the fields, including toAppType and timeStamp, go as flat parameters instead of a
        // JSON body. The request goes through send rather than post.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("type", type);
        params.put("toAppId", toAppId);
        params.put("toAppInstanceId", toAppInstanceId);
        params.put("toAppType", toAppType);
        params.put("timeStamp", timeStamp);

        send(context, context.getResources().getString(R.string.refresh_unread_count_url), params, responseHandler);
    }
}
