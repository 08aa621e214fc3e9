/*
 * Sends a paged announcement list request with cursor bounds, page size and corp ids through the
 * inherited getWithCaseId.
 */
package com.solvinia.oa.annoucement.request;

import com.solvinia.oa.annoucement.activity.AnnListFragment;
import com.solvinia.oa.common.http.ApiUrls;
import com.solvinia.oa.frame.CaseIdFrameDispatcher;
import com.loopj.android.http.RequestParams;

public class AnnListRequest extends CaseIdFrameDispatcher<AnnListFragment> {

	/**
	 * This field is public so the fragment can recognise list responses by their URL.
	 */
	public String listUrl = ApiUrls.ANNOUNCEMENT_LIST_URL;
	private String label = "公告";

	public void requestList(String older_than, String newer_than, String rowsofpage, String cid, String wid, int requestId, Class<?> clazz) {

		RequestParams params = new RequestParams();
		params.add("newer_than", newer_than);
		params.add("older_than", older_than);
		params.add("rowsofpage", rowsofpage);
		params.add("cid", cid);
		params.add("wid", wid);

		// The caller picks the response class and the request id; this class fixes only the URL
		// and the label.
		getWithCaseId(listUrl, params, requestId, clazz, label);
	}

}
