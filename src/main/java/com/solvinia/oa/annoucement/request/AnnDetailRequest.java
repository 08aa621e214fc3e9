/*
 * Builds the GET parameters for one announcement's detail and sends them with the inherited
 * getWithCaseId, expecting an AnnDetailWrapper back.
 */
package com.solvinia.oa.annoucement.request;

import com.solvinia.oa.annoucement.activity.AnnListFragment;
import com.solvinia.oa.annoucement.bean.AnnDetailWrapper;
import com.solvinia.oa.common.http.ApiUrls;
import com.solvinia.oa.frame.CaseIdFrameDispatcher;
import com.loopj.android.http.RequestParams;

public class AnnDetailRequest extends CaseIdFrameDispatcher<AnnListFragment> {
	String label = "公告";
	String detailUrl = ApiUrls.ANNOUNCEMENT_VIEW_URL;

	public void requestDetail(int rid, String notice_id, String cid, String wid) {

		RequestParams params = new RequestParams();
		params.put("notice_id", notice_id);
		params.put("cid", cid);
		params.put("wid", wid);

		// rid is passed through unchanged, together with the label.
		getWithCaseId(detailUrl, params, rid, AnnDetailWrapper.class, label);
	}
}
