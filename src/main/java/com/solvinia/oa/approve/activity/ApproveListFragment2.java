/*
 * Shows a pull-to-refresh, pageable list of approval items for the selected corporation and opens
 * the detail screen for a tapped item. Requests go through fetchPage with one of two reusable
 * handlers. The handler's type decides whether a successful page replaces the rows (refresh, page
 * 1) or is appended to them (load more, next page). The handler also stores the returned pager,
 * which sets whether load-more stays on and which page onLoadMore asks for.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.Pager;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.approve.widget.ApproveListAdapter;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class ApproveListFragment2 extends Fragment implements
		AdapterView.OnItemClickListener, PullListView.PullListListener {

	/**
	 * Sent as parent_title to the detail screen for every item opened from this list.
	 */
	public static final String DRAFT_TITLE = "草稿";

	/**
	 * Request types carried by ListLoadHandler: 1 replaces the rows with the response, 2 appends
	 * to them.
	 */
	private static final int REFRESH_TYPE = 1;
	private static final int LOAD_MORE_TYPE = 2;

	private PullListView listView;
	private ArrayList<ApproveListItemUIBean> items;
	private ApproveListAdapter adapter;

	/**
	 * Paging state of the last non-empty response; null until one arrives.
	 */
	private Pager pager;

	/**
	 * One handler per request type, created with the fragment and reused for every request of that
	 * type.
	 */
	private ListLoadHandler refreshHandler = new ListLoadHandler(this,
			REFRESH_TYPE);
	private ListLoadHandler loadMoreHandler = new ListLoadHandler(this,
			LOAD_MORE_TYPE);

	public static ApproveListFragment2 newInstance(String title, Context context) {
		ApproveListFragment2 f = new ApproveListFragment2();

		Bundle args = new Bundle();
		args.putString("title", title);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.oa_frag_refreshable_list, null);

		listView = (PullListView) v.findViewById(R.id.pull_listview);

		// items and adapter are kept across view re-creation, so a rebuilt view shows the rows
		// already loaded.
		if (items == null)
			items = new ArrayList<ApproveListItemUIBean>();

		if (adapter == null)
			adapter = new ApproveListAdapter(items, getActivity());

		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullListListener(this);
		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-applies the load-more switch from the kept pager to the new view. Page 1 is fetched
		// only when items holds nothing, so returning to a filled list does not reload it.
		hasMorePages(pager);

		if (CollectionUtils.isEmpty(items)) {
			fetchPage(1, refreshHandler);
		}
	}

	private void fetchPage(int page, AsyncHttpResponseHandler responseHandler) {
		ApproveApi.listTab3Desc(page,
				Long.valueOf(AppState.selectedCorpId), responseHandler,
				this.getActivity());
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		// fetchPage passes getActivity(), which is null while detached, so the request is skipped
		// then.
		if (this.isAdded())
			fetchPage(1, refreshHandler);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the stored one, e.g. stored page 2 gives page 3; pager must
		// already be set by a non-empty response.
		fetchPage(pager.getCurrentPage() + 1, loadMoreHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 去掉header
		ApproveListItemUIBean item = adapter.getItems()
				.get(position - 1);
		// The header counts as row 0, hence position - 1 above: tapping the first item gives
		// position 1 and adapter item 0.
		Intent detail = new Intent(getActivity(), Approve_Detail_Activity.class);
		detail.putExtra("item", item);
		detail.putExtra("parent_title", DRAFT_TITLE);
		startActivityForResult(detail, 0);
	}

	/**
	 * Load-more is on only while current page < total pages, e.g. page 2 of 3 enables it and 3 of
	 * 3 disables it; a null pager disables it.
	 */
	private boolean hasMorePages(Pager pager) {
		boolean has = false;
		if (pager != null) {
			// 判断是否已经是最后一页了。
			if (pager.getCurrentPage() >= pager.getTotalPages()) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
				has = true;
			}
		} else {
			listView.setPullLoadEnable(false);
		}
		return has;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK reply with an item and the remove action is consumed here, by dropping that
		// item and returning before super.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ApproveListItemUIBean item = (ApproveListItemUIBean) data
					.getSerializableExtra("item");
			ActResultAction action = (ActResultAction) data
					.getSerializableExtra("action");

			if (item != null && action != null
					&& action == ActResultAction.remove && adapter != null) {
				adapter.removeItem(item);
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callbacks touch the fragment's listView and adapter through getFragment(), so the fragment's
	 * view must still exist when they run.
	 */
	private static class ListLoadHandler extends
			HttpResponseHandlerFragment<ApproveListFragment2> {

		private int requestType = 0;

		public ListLoadHandler(ApproveListFragment2 frag, int type) {
			super(frag);
			this.requestType = type;
		}

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			// A null body or a null parse result leaves rows, pager and load-more untouched.
			if (responseBody != null) {
				ApproveItemJson response = JsonUtils.fromJson(
						new String(responseBody), ApproveItemJson.class);
				if (response != null) {
					// With no rs list, a refresh empties the rows and a load-more changes nothing.
					if (response.getRs() == null) {
						// 没有数据
						if (this.requestType == REFRESH_TYPE) {
							getFragment().adapter
									.setItems((new ArrayList<ApproveListItemUIBean>()));
						}
					} else {
						if (response.getRs() != null
								&& response.getRs().size() > 0) {
							// Only a non-empty page replaces pager, so an empty load-more keeps
							// the previous paging state.
							getFragment().pager = response.getPager();

							if (getFragment().pager != null) {
								// 判断是否已经是最后一页了。
								if (getFragment().pager.getCurrentPage() >= getFragment()
										.pager.getTotalPages()) {
									getFragment().listView.setPullLoadEnable(false);
								} else {
									getFragment().listView.setPullLoadEnable(true);
								}
							} else {
								getFragment().listView.setPullLoadEnable(false);
							}

							ArrayList<ApproveListItemUIBean> list = ApproveListBuilder
									.buildApproveList(response,
											getFragment().getActivity());

							// Refresh replaces the rows and stamps the refresh time; load-more
							// appends the page.
							switch (this.requestType) {
							case REFRESH_TYPE:
								getFragment().adapter.setItems(list);
								String time = DateUtil.formatTime(System
										.currentTimeMillis());
								getFragment().listView.setRefreshTime(time);
								break;
							case LOAD_MORE_TYPE:
								getFragment().adapter.addItems(list);
								break;
							default:
								break;
							}
						} else {
							// 没有数据
							if (this.requestType == REFRESH_TYPE) {
								getFragment().adapter
										.setItems((new ArrayList<ApproveListItemUIBean>()));
							}
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);

			switch (this.requestType) {
			case REFRESH_TYPE:
				ToastUtils.show("刷新失败");
				break;
			case LOAD_MORE_TYPE:
				ToastUtils.show("加载失败");
				break;
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success and failure alike, so the pull indicators stop either way.
			getFragment().listView.stopRefresh();
			getFragment().listView.stopLoadMore();
		}
	}
}
