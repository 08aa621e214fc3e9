/*
 * Fetches the comments of one joint record and shows them in a list. onCreateView reads the id
 * from the arguments and calls loadReplies, which sends the request through JointApi with the
 * current and selected corp ids. On success, ReplyResponseHandler parses the response and hands it
 * back to the fragment's showReplies. showReplies turns each comment into a row map for
 * JointReplyAdapter. reload repeats the request, and each result replaces the adapter.
 */
package com.solvinia.oa.joint.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.joint.adapter.JointReplyAdapter;
import com.solvinia.oa.joint.bean.opRjointreply;
import com.solvinia.oa.joint.bean.opjointreply;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class JointReplyFragment extends Fragment {
	private String jointId;
	private ListView listView;
	private JointReplyAdapter adapter;

	public static JointReplyFragment newInstance(String jointId) {
		JointReplyFragment fragment = new JointReplyFragment();
		Bundle args = new Bundle();
		args.putString("frag_args", jointId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		jointId = getArguments().getString("frag_args");
		View view = inflater.inflate(R.layout.oa_frag_singlelist, null);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		listView.setDividerHeight(1);

		loadReplies();

		return view;
	}

	private void loadReplies() {
		// Skipped when no activity is attached, so a reload called at that point sends nothing.
		if (getActivity() != null) {
			ReplyResponseHandler responseHandler = new ReplyResponseHandler(this);
			JointApi.loadComments(getActivity(), responseHandler, jointId, String.valueOf(AppState.currentCorp.getCorpId()),
					String.valueOf(AppState.selectedCorpId));
		}
	}

	/**
	 * Declared static, so it holds no implicit fragment reference. It passes the fragment to its
	 * superclass and reaches it again through getFragment().
	 */
	private static class ReplyResponseHandler extends HttpResponseHandlerFragment<JointReplyFragment> {

		public ReplyResponseHandler(JointReplyFragment context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String res = new String(responseBody);
			opRjointreply rsp = JsonUtils.fromJson(res, opRjointreply.class);
			// A body that fails to parse gives null and is ignored without a toast. A parsed
			// response with no ext list counts as a failure.
			if (rsp != null) {
				if (rsp.ext == null) {
					ToastUtils.show("获取评论失败");
				} else {
					getFragment().showReplies(rsp);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.show("获取评论失败");
		}
	}

	private void showReplies(opRjointreply rsp) {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// A result that arrives before onCreateView has built the list is dropped.
		if (listView == null) {
			return;
		}

		if (rsp != null && rsp.ext != null) {
			data.clear();
			for (opjointreply reply : rsp.ext) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				String author = reply.comment_worker_name;
				if (!ViewUtil.isBlank(reply.comment_worker_deptname)) {
					// The department is appended in brackets when it is not blank, giving for
					// example "Name[Dept]".
					author += "[" + reply.comment_worker_deptname + "]";
				}
				itemMap.put("author", author);
				itemMap.put("content", reply.comment_content);
				// JointReplyAdapter reads the "title" key for the reply text, so the content is
				// stored under both keys.
				itemMap.put("title", reply.comment_content);
				itemMap.put("wid", reply.comment_wid);
				itemMap.put("time", DateUtil.format(reply.comment_create_time));
				itemMap.put("headpic", reply.comment_worker_avatar);
				data.add(itemMap);
			}
		}
		// A new adapter is made for every result instead of updating the old one, so each reload
		// replaces the whole list.
		adapter = new JointReplyAdapter(getActivity(), data, R.layout.oa_view_listitem_joint_reply);
		listView.setAdapter(adapter);
	}

	public void reload() {
		loadReplies();
	}
}
