/*
 * Lists the comments on one diary entry. onCreateView installs an empty ReplyListAdapter and then
 * requests the comments. ReplyResponseHandler replaces the adapter's items with the parsed result.
 * refresh repeats the same request, so the list always reflects the latest successful response.
 */
package com.solvinia.oa.diary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.diary.adapter.ReplyListAdapter;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpDiaryReply;
import com.solvinia.oa.diary.bean.OpRdiarytreply;
import com.huhoochat.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class ReplyListFragment extends Fragment {

	private ListView replyList;

	private ReplyListAdapter adapter;

	private OpDiary diary;

	public static ReplyListFragment newInstance(final OpDiary item) {
		ReplyListFragment fragment = new ReplyListFragment();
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
	public View onCreateView(
			final LayoutInflater inflater, 
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		// The diary comes from the arguments set in newInstance; loadReplies reads its log_id, so
		// a missing argument would fail there.
		diary = (OpDiary) getArguments().getSerializable("item");

		final View view	 = inflater.inflate(R.layout.oa_frag_singlelist, null);
		replyList 		= (ListView) view.findViewById(R.id.listview);
		replyList		.setDividerHeight(0);

		// Installing an empty adapter before the request lets the response update the same adapter
		// in place, instead of creating a new one.
		adapter = new ReplyListAdapter(new ArrayList<OpDiaryReply>(), getActivity());
		replyList.setAdapter(adapter);

		loadReplies();

		return view;
	}

	/**
	 * Skipped when the fragment is not attached, because the API call needs the activity as its
	 * context. The request also carries the diary id and both corporation ids.
	 */
	private void loadReplies() {
		if (getActivity() != null) {
			DiaryApi.listComments(
					getActivity(),
					new ReplyResponseHandler(this),
					0,
					0,
					100,
					String.valueOf(diary.log_id), 
					String.valueOf(AppState.currentCorp.getCorpId()), 
					String.valueOf(AppState.selectedCorpId)
			);
		}
	}

	/**
	 * Safe to call repeatedly only in the sense that each call issues a fresh request and the
	 * latest response overwrites the adapter's items.
	 */
	public void refresh() {
		loadReplies();
	}

	private static class ReplyResponseHandler extends HttpResponseHandlerFragment<ReplyListFragment> {

		public ReplyResponseHandler(ReplyListFragment activity) {
			super(activity);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String json = new String(responseBody);
			OpRdiarytreply diaryReplies = JsonUtils.fromJson(
					json, OpRdiarytreply.class);
			if (diaryReplies != null) {
				if (diaryReplies.ext == null) {
					ToastUtils.showToast("获取评论失败");
				} else {
					getFragment().adapter.setItems(diaryReplies.ext);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.showToast("获取评论失败");
		}
	}

}
