package com.solvinia.oa.frame;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Controller that sends an office app's requests with its solvinia_caseid and hands the replies,
 * parsed from JSON, to its FrameCallback fragment.
 */
public class CaseIdFrameDispatcher<F extends FrameCallback> extends BaseController<F> {

	/**
	 * GETs url with params plus the case id of the app named caseLabel. The reply is parsed into
	 * clazz; a reply that does not parse counts as a failure. Nothing is reported to a fragment
	 * that is no longer attached.
	 */
	public void getWithCaseId(String url, RequestParams params, int rid, Class<?> clazz, String caseLabel) {
		if (params == null) {
			params = new RequestParams();
		}
		params.add("solvinia_caseid", AppState.getAppCaseId(caseLabel));
		BaseHttpApi.get(getContext(), url, params, new FrameHandler(url, rid, clazz));
	}

	private boolean isAttached() {
		return getFragment() != null && getFragment().isAdded();
	}

	private class FrameHandler extends AsyncHttpResponseHandler {
		private final String url;
		private final int rid;
		private final Class<?> clazz;

		FrameHandler(String url, int rid, Class<?> clazz) {
			this.url = url;
			this.rid = rid;
			this.clazz = clazz;
		}

		@Override
		public void onStart() {
			if (isAttached()) {
				getFragment().onStart(url, rid);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (!isAttached()) {
				return;
			}
			Object ext = responseBody == null ? null : JsonUtil.fromJson(new String(responseBody), clazz);
			if (ext == null) {
				getFragment().onFailure(url, rid);
			} else {
				getFragment().onSuccess(url, rid, ext);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (isAttached()) {
				getFragment().onFailure(url, rid);
			}
		}

		@Override
		public void onFinish() {
			if (isAttached()) {
				getFragment().onFinish(url, rid);
			}
		}
	}
}
