package com.solvinia.oa.common.http;

import android.content.Context;
import android.util.Log;

import com.solvinia.android.util.CryptoUtil;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;

/**
 * Shared HTTP transport of the office apps. Every request goes through one AsyncHttpClient; the
 * replies go to the given loopj handler on the main thread.
 */
public class BaseHttpApi {

    private static final String TAG = "HttpClient";

    /**
     * Value of the "type" parameter of the web pages: the client kind (3 = Android, as the
     * attendance records send it).
     */
    public static String requestType = "3";
    /**
     * The same client kind, under the name the institution pages use.
     */
    public static String typeValue = requestType;

    protected static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        Log.i(TAG, "GET " + url + (params == null ? "" : "?" + params));
        httpClient.get(context, url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        Log.i(TAG, "POST " + url + (params == null ? "" : " " + params));
        httpClient.post(context, url, params, handler);
    }

    /**
     * A read request: the parameters go in the query string.
     */
    public static void request(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        get(context, url, params, handler);
    }

    /**
     * Sends flat parameters in the query string.
     */
    public static void send(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        get(context, url, params, handler);
    }

    /**
     * Posts the file at path to the file server as a multipart form; the reply is an UploadResult.
     * A missing file fails the handler at once (start, failure, finish, as a sent request would).
     */
    public static void upload(Context context, ResponseHandlerInterface handler, String path) {
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            handler.sendStartMessage();
            handler.sendFailureMessage(0, null, null, e);
            handler.sendFinishMessage();
            return;
        }
        post(context, context.getResources().getString(R.string.oa_upload_url), params, handler);
    }

    public static void uploadFile(Context context, ResponseHandlerInterface handler, String path) {
        upload(context, handler, path);
    }

    /**
     * The customer service accounts, a JSON list of CustomerServicers.
     */
    public static void requestCustomerServicers(Context context, ResponseHandlerInterface handler) {
        get(context, context.getResources().getString(R.string.customer_servicers_url), null, handler);
    }

    /**
     * Asks whether an invitation to a company waits for the account.
     */
    public static void checkHasInviteCode(Context context, String account, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        get(context, context.getResources().getString(R.string.invite_code_url), params, handler);
    }

    /**
     * MD5 of the parameter string followed by the key.
     */
    public static String sign(String signKey, String str) {
        try {
            return CryptoUtil.md5(str + signKey);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
