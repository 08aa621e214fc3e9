/*
 * Controller base for HTTP requests. executeRequest turns string maps into part lists and starts
 * HttpRequests.executeAsync with this controller as ResultCallback; onResult then sorts the
 * outcome into an error toast or a call to onSuccess. Only a successful result reaches onSuccess,
 * while every failure branch calls onRequestFinished, so cleanup needed on both paths must also be
 * done in onSuccess. After any branch, a pull-to-refresh fragment has its refresh completed.
 * handleNoResponse and handleErrorCode are replaced with HTTP-specific handling.
 */
package com.solvinia.android.ui.controller;

import android.text.TextUtils;

import com.solvinia.android.bean.response.AbstractServerResponse;
import com.solvinia.android.http.HttpRequests;
import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.part.StringPart;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.PullRefreshListFragment;
import com.solvinia.android.ui.PullRefreshSectionListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller that issues HTTP requests and handles their results.
 */
public abstract class BaseServerController<T extends AbstractServerResponse, F extends ControlFragment> extends
		BaseController<F> implements HttpRequests.ResultCallback<T> {

	public HttpRequests.RequestTask<T> executeRequest(UploadEndpoint endpoint, Object payload,
			Map<String, String> parts, Map<String, String> params, Class<T> resultClazz) {
		return executeRequestWith(endpoint, payload, parts, params, resultClazz, this);
	}

	public HttpRequests.RequestTask<T> executeRequestWith(UploadEndpoint endpoint, Object payload,
			Map<String, String> parts, Map<String, String> params, Class<T> resultClazz,
			HttpRequests.ResultCallback<T> resultCallback) {
		// params become ValueParts and parts become StringParts; the second executeAsync argument
		// is passed as null.
		List<ValuePart> valueParts = toRequestParams(params);
		return HttpRequests.executeAsync(endpoint, null, payload, toHttpParams(parts), valueParts, resultClazz,
				resultCallback);
	}

	/**
	 * Returns null for a null map and an empty list for an empty one, otherwise one StringPart per
	 * key in the map's iteration order; if anything throws, the partial list is dropped and null
	 * returned.
	 */
	public static List<Part> toHttpParams(Map<String, String> parts) {
		List<Part> result = null;
		if (parts == null) {
			return result;
		}
		try {
			result = new ArrayList<Part>();
			Set<String> reviewKeySetHave = parts.keySet();
			for (String key : reviewKeySetHave) {
				StringPart stringPart = new StringPart();
				stringPart.setName(key);
				stringPart.setContent(parts.get(key));
				result.add(stringPart);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Same conversion as toHttpParams, but it builds ValueParts.
	 */
	public static List<ValuePart> toRequestParams(Map<String, String> params) {
		List<ValuePart> result = null;
		if (params == null) {
			return result;
		}
		try {
			result = new ArrayList<ValuePart>();
			Set<String> reviewKeySetHave = params.keySet();
			for (String key : reviewKeySetHave) {
				ValuePart valuePart = new ValuePart();
				valuePart.setName(key);
				valuePart.setContent(params.get(key));
				result.add(valuePart);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Checks in order: no result, a non-OK HTTP status, a missing body, then a body reporting
	 * failure. Example: status OK, isStatusSuccess false and empty info shows the
	 * getErrorMessageId toast and calls onRequestFinished.
	 */
	@Override
	public void onResult(HttpRequests.HttpResult<T> result, Object resultCall) {
		// isProgressShown is false unless overridden, so by default a dialog from showDialog stays
		// up.
		if (isProgressShown()) {
			dismissDialog();
		}
		if (result == null) {
			handleNoResponse();
			onRequestFinished();
		} else if (result.getStatusCode() != HttpRequests.HTTP_OK) {
			handleErrorCode(result.getStatusCode());
			onRequestFinished();
		} else if (result.getData() == null) {
			handleNoResponse();
			onRequestFinished();
		} else if (!result.getData().isStatusSuccess()) {
			// The server's info text is preferred over the generic resource message.
			if (!TextUtils.isEmpty(result.getData().getInfo())) {
				showToast(result.getData().getInfo());
			} else {
				showToastRes(getErrorMessageId());
			}
			onRequestFinished();
		} else {
			onSuccess(result.getRequest(), result.getData(), resultCall);
		}
		// Both checks run after every branch, so a fragment of either type stops its refresh
		// indicator whatever the outcome.
		if (getFragment() instanceof PullRefreshListFragment) {
			((PullRefreshListFragment) getFragment()).completeRefresh();
		}
		if(getFragment() instanceof PullRefreshSectionListFragment){
			((PullRefreshSectionListFragment) getFragment()).completeRefresh();
		}
	}

	/**
	 * endpoint is the request taken from the result, so one controller can tell apart several
	 * endpoints it called.
	 */
	protected abstract void onSuccess(UploadEndpoint endpoint, T result, Object resultCall);

	protected void onRequestFinished() {

	}

	protected boolean isProgressShown() {
		return false;
	}

	protected int getErrorMessageId() {
		return AppResourceIds.Id.requestFailed;
	}

	/**
	 * -1 matches neither HTTP code below, so this shows requestFailed.
	 */
	@Override
	protected void handleNoResponse() {
		handleErrorCode(-1);
	}

	@Override
	protected void handleErrorCode(int errorCode) {
		// Unauthorized shows authFailed; a parse error is silent unless the debuggable boolean
		// resource is true; every other code shows requestFailed.
		if (errorCode == HttpRequests.HTTP_UNAUTHORIZED) {
			showToastRes(AppResourceIds.Id.authFailed);
			return;
		} else if (errorCode == HttpRequests.ERROR_PARSE) {
			// Reads the resource through getContext, so this branch needs an attached fragment.
			boolean debugable = getContext().getResources().getBoolean(AppResourceIds.Bool.debuggable);
			if (debugable) {
				showToast("Json Parse Error. Check LogCat");
			}
			return;
		}
		showToastRes(AppResourceIds.Id.requestFailed);
	}
}
