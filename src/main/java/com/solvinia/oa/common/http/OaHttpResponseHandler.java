package com.solvinia.oa.common.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Logs the response body on both success and failure, and does nothing else with the response.
 */
public class OaHttpResponseHandler extends AsyncHttpResponseHandler {

    public OaHttpResponseHandler() {
        super();
    }

    @Override
    public void onFinish() {

        super.onFinish();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        if (responseBody != null) {
            // new String(byte[]) decodes the bytes with the platform default charset.
            Log.i("HttpClient", new String(responseBody));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        if (responseBody != null) {
            Log.i("HttpClient", new String(responseBody));
        }
    }

}
