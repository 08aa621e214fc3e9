/*
 * Lists announcements in a pull-to-refresh list and opens ActAnnDetail with the tapped item. Pages
 * of PAGE_SIZE are requested through AnnListRequest, and results come back through onSuccess,
 * where request id 1 replaces the rows and 2 appends them. Paging continues from the id of the
 * last loaded item. Load-more is enabled only after a full page arrives.
 */
package com.solvinia.oa.annoucement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.annoucement.adapter.AnnouncementListAdapter;
import com.solvinia.oa.annoucement.bean.AnnListItem;
import com.solvinia.oa.annoucement.bean.AnnListWrapper;
import com.solvinia.oa.annoucement.request.AnnListRequest;
import com.solvinia.oa.frame.FrameCallback;
import com.huhoochat.R;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnListFragment extends FrameCallback implements PullListView.PullListListener {
	public static final int PAGE_SIZE = 10;
	private PullListView listView;
	private AnnouncementListAdapter listAdapter;
	private AnnListRequest request;
	private ArrayList<AnnListItem> items = new ArrayList<AnnListItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = new AnnListRequest();
		setControl(request);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_act_annoucement;
	}

	@Override
	protected void setUpView(View receivedView) {
		listView = (PullListView) receivedView.findViewById(R.id.annoucement_Listview);
		setBackButton(receivedView.findViewById(R.id.id_back));
		((TextView) receivedView.findViewById(R.id.id_title)).setText("公告");
		listAdapter = new AnnouncementListAdapter(items, getActivity());
		listView.setAdapter(listAdapter);
		listView.setPullListListener(this);
		listView.setRefreshEnabled(true);
		// Load-more stays off until a full page has been received.
		listView.setLoadMoreEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ActAnnDetail.class);
				// List positions run one ahead of items, so position 1 opens items.get(0).
				intent.putExtra("item", (Serializable) items.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the items list is empty, so returning from a detail screen keeps the
		// current rows.
		if (CollectionUtils.isEmpty(items)) {
			loadFirstPage();
		}
	}

	// request id 1 replaces the list, 2 appends a page
	private void loadFirstPage() {
		// Both cursor bounds are "0" for the first page.
		requestList("0", "0", 1);
	}

	private void loadNextPage(String smallerId, String largerId) {
		requestList(smallerId, largerId, 2);
	}

	private void requestList(String smallerId, String largerId, int rid) {
		// smallerId becomes older_than and largerId becomes newer_than in AnnListRequest.
		request.requestList(smallerId, largerId, String.valueOf(PAGE_SIZE), String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId), rid, AnnListWrapper.class);
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		ArrayList<AnnListItem> currenntItems = (ArrayList<AnnListItem>) listAdapter.getItems();
		if (currenntItems != null && currenntItems.size() > 0) {
			// Asks for items older than the last row: if the last notice id is 57, this sends
			// older_than 57, newer_than 0 and request id 2. Nothing is sent when no rows are
			// loaded.
			loadNextPage(String.valueOf(currenntItems.get(currenntItems.size() - 1).getNotice_id()), "0");
		}

	}

	@Override
	public void onFailure(String url, int rid) {
		showShortToast(R.string.load_failed);
	}

	@Override
	public void onFinish(String url, int rid) {
		// Both indicators are stopped on every completion, whichever request ran.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onStart(String url, int rid) {

	}

	@Override
	public void onSuccess(String url, int rid, Object ext) {
		if (url.equals(request.listUrl)) {
			AnnListWrapper wrapper = (AnnListWrapper) ext;
			if (wrapper != null) {
				ArrayList<AnnListItem> items = wrapper.getExt();
				// A null or empty page turns off load-more and leaves the current rows in place,
				// even on a refresh.
				if (items == null) {
					listView.setLoadMoreEnabled(false);
					return;
				}
				if (items.size() <= 0) {
					listView.setLoadMoreEnabled(false);
					return;
				}
				// Only a full page enables load-more: 10 rows enable it and 7 disable it.
				if (items.size() < PAGE_SIZE) {
					listView.setLoadMoreEnabled(false);
				} else {
					listView.setLoadMoreEnabled(true);
				}
				if (rid == 1) {
					listAdapter.setItems(items);
				} else {
					listAdapter.addItems(items);
				}

			}
		}
	}
}
