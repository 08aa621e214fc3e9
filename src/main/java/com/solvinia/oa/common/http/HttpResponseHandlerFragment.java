package com.solvinia.oa.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.lang.ref.WeakReference;

/**
 * A loopj response handler that belongs to a fragment (or any other host). The host is held
 * weakly, so a pending request does not keep a closed screen alive; subclasses reach it through
 * getFragment() or getTarget(). The default callbacks do nothing.
 */
public class HttpResponseHandlerFragment<F> extends AsyncHttpResponseHandler {

    /**
     * Why a list is loaded: a refresh replaces the rows, a load-more appends to them.
     */
    public enum LOAD_ACTION {
        ONREFRESH, LOADERMORE
    }

    private final WeakReference<F> reference;

    public HttpResponseHandlerFragment(F fragment) {
        reference = new WeakReference<F>(fragment);
    }

    /**
     * The fragment, or null once it has been collected.
     */
    public F getFragment() {
        return reference.get();
    }

    public F getTarget() {
        return reference.get();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
