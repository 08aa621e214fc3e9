package com.solvinia.oa.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.lang.ref.WeakReference;

/**
 * A loopj response handler that belongs to an activity. The activity is held weakly, so a pending
 * request does not keep a finished activity alive; getActivity(), getHost(), getTarget() and
 * getReference() all return it (null once collected). The default callbacks do nothing.
 */
public class ActivityResponseHandler<A> extends AsyncHttpResponseHandler {

    private final WeakReference<A> reference;

    public ActivityResponseHandler(A activity) {
        reference = new WeakReference<A>(activity);
    }

    public A getActivity() {
        return reference.get();
    }

    public A getHost() {
        return reference.get();
    }

    public A getTarget() {
        return reference.get();
    }

    public A getReference() {
        return reference.get();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
