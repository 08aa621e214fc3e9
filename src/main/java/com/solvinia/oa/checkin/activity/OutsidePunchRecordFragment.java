/*
 * Lists the worker's check-in reports, ten per page, fetched through CheckInApi with a cursor id.
 * The first resume and a refresh ask from id 0; load-more passes lastRecordId from the last report
 * of the previous page. Report messages are stored as received in records, a list shared with the
 * adapter. Unlike the punch-history page, a refresh clears the list only when the reply has
 * reports, and the empty text appears whenever the list ends up empty or the reply cannot be
 * parsed.
 */
package com.solvinia.oa.checkin.activity;

import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.checkin.widget.WorkerKqReportAdapter;
import com.solvinia.oa.common.http.OaHttpResponseHandler;
import com.huhoochat.R;

import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqReportsResp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OutsidePunchRecordFragment extends ControlFragment implements PullListView.PullListListener {
	/**
	 * Tells each callback whether a non-empty reply replaces the list or appends to it.
	 */
	private static int MODE_REFRESH = 0;
	private static int MODE_LOAD_MORE = 1;

	private TextView emptyView;
	private PullListView listView;
	private WorkerKqReportAdapter adapter;

	private List<PBFetchWorkerKqReportsResp.Report> records = new ArrayList<PBFetchWorkerKqReportsResp.Report>();
	private long lastRecordId = 0;

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_outside_punch_record;
	}

	@Override
	protected void setUpView(View view) {
		// This page carries its own back button and title in its layout.
		setBackButton(view.findViewById(R.id.id_back));
		((TextView) view.findViewById(R.id.id_title)).setText("签到记录");
		emptyView = (TextView) view.findViewById(R.id.tv_no_data);
		listView = (PullListView) view.findViewById(R.id.list_outside_punch_record);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is enabled only after a full page of ten.
		listView.setPullLoadEnable(false);
		listView.setPullListListener(this);

		adapter = new WorkerKqReportAdapter(records, getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while nothing is listed, so returning to the page keeps loaded reports.
		if (CollectionUtils.isEmpty(records)) {
			CheckInApi.fetchWorkerReports(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, 0L, new OutsideRecordsCallback(MODE_REFRESH));
		}
	}

	@Override
	public void onRefresh() {
		CheckInApi.fetchWorkerReports(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, 0L, new OutsideRecordsCallback(MODE_REFRESH));
	}

	@Override
	public void onLoadMore() {
		CheckInApi.fetchWorkerReports(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, lastRecordId, new OutsideRecordsCallback(MODE_LOAD_MORE));
	}

	class OutsideRecordsCallback extends OaHttpResponseHandler {
		private int loadMode;

		public OutsideRecordsCallback(int mode) {
			this.loadMode = mode;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				PBFetchWorkerKqReportsResp resp = ProtoUtils.parseResponse(responseBody, PBFetchWorkerKqReportsResp.class);
				if (resp != null) {
					List<PBFetchWorkerKqReportsResp.Report> sublist = resp.getReportsList();
					if (!CollectionUtils.isEmpty(sublist)) {
						int size = sublist.size();
						lastRecordId = sublist.get(size - 1).getId();
						// Fewer than ten reports marks the last page; e.g. four reports turn
						// load-more off.
						if (size < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// Clearing waits until a non-empty reply, so an empty refresh keeps the
						// old rows.
						if (loadMode == MODE_REFRESH) {
							records.clear();
						}
						records.addAll(sublist);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
					}
					// Checked after merging, so the empty text shows only when no rows remain at
					// all.
					if (CollectionUtils.isEmpty(records)) {
						emptyView.setText("暂无签到记录");
						emptyView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					// An unparsable reply shows the empty text without clearing rows already
					// listed.
					emptyView.setText("暂无签到记录");
					emptyView.setVisibility(View.VISIBLE);
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped on every finish, whichever gesture started the request.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
}
