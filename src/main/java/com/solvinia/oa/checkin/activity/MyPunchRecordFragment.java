/*
 * Shows the user's own punch history in a pull-to-refresh list, ten server records per page.
 * Refresh and the first resume ask from id 0; load-more passes lastRecordId, the id of the last
 * record in the previous page. Each server record expands into two rows, check-out first and
 * check-in second, except that today's check-out row is left out while its status is 1. Load-more
 * is turned on only after a full page of ten, and onFinish stops both pull indicators whatever the
 * outcome.
 */
package com.solvinia.oa.checkin.activity;

import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.checkin.bean.MyPunchRecordItem;
import com.solvinia.oa.checkin.widget.MyPunchRecordAdapter;
import com.solvinia.oa.common.http.OaHttpResponseHandler;
import com.huhoochat.R;

import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqRecordsResp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyPunchRecordFragment extends ControlFragment implements PullListView.PullListListener{
	/**
	 * Passed to each callback so it knows whether to clear records before appending.
	 */
	private static int MODE_REFRESH = 0;
	private static int MODE_LOAD_MORE = 1;
	
	private PullListView listView;
	private MyPunchRecordAdapter adapter;
	private TextView emptyView;

	/**
	 * Shared with the adapter, which is built on this same list; rows are changed in place and
	 * then notifyDataSetChanged is called.
	 */
	private List<MyPunchRecordItem> records = new ArrayList<MyPunchRecordItem>();
	private long lastRecordId = 0;
	
	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_punch_history;
	}

	@Override
	protected void setUpView(View rootView) {
		listView = (PullListView) rootView.findViewById(R.id.checkhistory_historylist);
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_data);
		adapter = new MyPunchRecordAdapter(records, getActivity()); 
		listView.setAdapter(adapter);
		listView.setPullListListener(this);
		// Load-more stays off until a reply brings a full page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setHeaderDividersEnabled(false);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume with no rows fetches, so switching back to this page keeps loaded
		// rows.
		if(CollectionUtils.isEmpty(records)){
			CheckInApi.fetchWorkerRecords(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, 0L, new MyPunchRecordsCallback(MODE_REFRESH));
		}
	}

	@Override
	public void onRefresh() {
		CheckInApi.fetchWorkerRecords(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, 0L, new MyPunchRecordsCallback(MODE_REFRESH));
	}

	@Override
	public void onLoadMore() {
		CheckInApi.fetchWorkerRecords(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, 10L, lastRecordId,  new MyPunchRecordsCallback(MODE_LOAD_MORE));
	}
	
	class MyPunchRecordsCallback extends OaHttpResponseHandler{
		private int loadMode;
		
		public MyPunchRecordsCallback(int mode){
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
				PBFetchWorkerKqRecordsResp resp = ProtoUtils.parseResponse(responseBody, PBFetchWorkerKqRecordsResp.class);
				if (resp != null) {
					// Clearing happens before the empty check, so an empty refresh reply also
					// empties the list.
					if(loadMode == MODE_REFRESH){
						records.clear();
					}
					final List<PBFetchWorkerKqRecordsResp.Record> rlist = resp.getRecordsList();
					if(!CollectionUtils.isEmpty(rlist)){
						int size = rlist.size();
						lastRecordId = rlist.get(size - 1).getId();
						// Fewer than ten records marks the last page; e.g. seven records turn
						// load-more off, ten turn it on.
						if(size < 10){
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
						for(PBFetchWorkerKqRecordsResp.Record r: rlist){
							MyPunchRecordItem checkOutItem = new MyPunchRecordItem();
							checkOutItem.setDate(r.getDate());
							// The check-out row is built before the check-in row, so each date
							// lists check-out above check-in.
							checkOutItem.setCheckType("下班");
							checkOutItem.setCheck(r.getCheckOut());
							// today's check-out entry is left out while its status is 1
							if(!r.getDate().equals(DateUtil.getTodayDate())){
								records.add(checkOutItem);
							}else if(r.getCheckOut().getStatus() != 1){
								records.add(checkOutItem);
							}
							MyPunchRecordItem checkInItem = new MyPunchRecordItem();
							checkInItem.setDate(r.getDate());
							checkInItem.setCheckType("上班");
							checkInItem.setCheck(r.getCheckIn());
							// The check-in row is added for every record, today's included.
							records.add(checkInItem);
						}
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.GONE);
					}else{
						// An empty reply shows the empty text when no rows are listed and turns
						// load-more off. A refresh has already cleared the rows by this point.
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
						listView.setPullLoadEnable(false);
					}
					
					
				}
			}else {
				// A null body shows the empty text but keeps any rows already listed.
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		


		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because the callback does not track which gesture
			// started it.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

}
