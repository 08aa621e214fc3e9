/*
 * Loads one diary entry's full detail from the server and renders its HTML body in a WebView that
 * serves as the fragment's whole view. onCreateView issues the request with the entry's log_id and
 * two corporation ids. DetailResponseHandler parses the JSON reply and calls showDetail. That call
 * writes the content into the WebView and hands any attachments to the host activity when it is a
 * DiaryMainContainer.
 */
package com.solvinia.oa.diary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpRDiaryDetail;

import org.apache.http.Header;

public class DiaryDetailFragment extends Fragment {

	private WebView webView;

	private OpDiary diary;

	public static DiaryDetailFragment newInstance(final OpDiary item) {
		DiaryDetailFragment fragment = new DiaryDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		diary = (OpDiary) getArguments().getSerializable("item");

		webView = new WebView(getActivity());

		if (diary != null) {
			loadDetail(String.valueOf(diary.log_id));
		}

		return webView;

	}

	/**
	 * Sends the request asynchronously; results arrive only through DetailResponseHandler, and no
	 * retry is made.
	 */
	private void loadDetail(String diaryId) {
		DiaryApi.viewDiary(getActivity(),
				new DetailResponseHandler(this), 
				diaryId, 
				String.valueOf(AppState.currentCorp.getCorpId()), 
				String.valueOf(AppState.selectedCorpId));
	}

	/**
	 * Called only after the handler has confirmed ext is non-null. The HTML is loaded with a null
	 * base URL, so relative links in the content have no base to resolve against.
	 */
	private void showDetail(OpRDiaryDetail detail) {
		
		if (detail != null && detail.ext.log_cot != null) {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadDataWithBaseURL(null, detail.ext.log_cot, "text/html","UTF-8", null);
		}

		if (detail.ext.attach != null && detail.ext.attach.size() > 0) {
			// 赋值给附件fragment
			if (getActivity() instanceof DiaryMainContainer) {
				((DiaryMainContainer) getActivity()).setAttachments(detail.ext.attach);
			}
		}
	}

	/**
	 * Being a static nested class, it holds no implicit outer-fragment reference and reaches the
	 * fragment only through getFragment().
	 */
	private static class DetailResponseHandler extends HttpResponseHandlerFragment<DiaryDetailFragment> {

		public DetailResponseHandler(DiaryDetailFragment activity) {
			super(activity);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String json = new String(responseBody);
			OpRDiaryDetail details = JsonUtils.fromJson(
					json, OpRDiaryDetail.class);
			if (details != null) {
				if (details.ext == null) {
					ToastUtils.showToast("获取详情失败");
				} else {
					getFragment().showDetail(details);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.showToast("获取详情失败");
		}
	}

}
