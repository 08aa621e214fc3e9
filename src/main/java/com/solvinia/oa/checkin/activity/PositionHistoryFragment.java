/*
 * Shows the history of location reports in a pull-to-refresh list, PAGE_SIZE items per page,
 * parsed from a JSON reply. The first page is requested each time the view is created and on
 * refresh, with id "0"; loadNextPage sends a given earliest id instead. A static callback reaches
 * the fragment through getFragment() and either replaces the adapter's items for the first page or
 * appends them for a later page. Load-more is enabled only when a reply brings a full page.
 */
package com.solvinia.oa.checkin.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.checkin.bean.PositionHistoryListItem;
import com.solvinia.oa.checkin.bean.PositionHistoryWrapper;
import com.solvinia.oa.checkin.widget.PositionHistoryAdapter;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 历史位置上报记录
 *
 */
public class PositionHistoryFragment extends Fragment implements PullListView.PullListListener{

	/**
	 * Used both as the page size sent to the server and as the full-page threshold for enabling
	 * load-more.
	 */
	public static final int PAGE_SIZE = 20;
	
	private PullListView listView;
	private PositionHistoryAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.oa_frag_position_history, null);
		listView = (PullListView) contentView.findViewById(R.id.position_history_list);
		listView.setPullListListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setHeaderDividersEnabled(false);
		
		// A one-pixel divider in a fixed gray is set by code.
		listView.setDivider(new ColorDrawable(Color.parseColor("#c8c7cc")));
		listView.setDividerHeight(1);
		
		// The adapter starts with an empty list; the first reply fills it through setItems.
		adapter = new PositionHistoryAdapter(new ArrayList<PositionHistoryListItem>(), getActivity());
		listView.setAdapter(adapter);

		// Runs each time the view is created, so returning to the page requests the first page
		// again.
		loadFirstPage();
		
		return contentView;
	}

	public void loadFirstPage() {
		CheckInApi.fetchReports( 
				getActivity(), 
				new PositionHistoryCallback(this, 1), 
				AppState.currentCorp.getCorpId(), 
				AppState.selectedCorpId,
				String.valueOf(0), 
				String.valueOf(PAGE_SIZE));
	}
	
	public void loadNextPage(String earliestId) {
		CheckInApi.fetchReports(
				getActivity(), 
				new PositionHistoryCallback(this, 2), 
				AppState.currentCorp.getCorpId(),
				AppState.selectedCorpId, 
				earliestId,
				String.valueOf(PAGE_SIZE));
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Static, holding the fragment through HttpResponseHandlerFragment, so it keeps no implicit
	 * reference to an outer instance.
	 */
	private static class PositionHistoryCallback extends HttpResponseHandlerFragment<PositionHistoryFragment> {
		// 1: first page, 2: next page
		final int loadType;
		public PositionHistoryCallback(PositionHistoryFragment t, int loadType) {
			super(t);
			this.loadType = loadType;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			super.onSuccess(statusCode, headers, response);
			// The body is decoded with the platform default charset; a null wrapper leaves the
			// list unchanged.
			PositionHistoryWrapper wrapper = JsonUtils.fromJson(new String(response), PositionHistoryWrapper.class);
			if(wrapper == null){
				return;
			}
			// A missing or empty item list turns load-more off and keeps the items already shown.
			if(wrapper.getExt() == null){
				getFragment().listView.setPullLoadEnable(false);
			}else{
				if(wrapper.getExt().size() <=0){
					getFragment().listView.setPullLoadEnable(false);
				}else{
					// A short page is the last; e.g. 12 items turn load-more off, 20 turn it on.
					if(wrapper.getExt().size() < PAGE_SIZE){
						getFragment().listView.setPullLoadEnable(false);
					}else{
						getFragment().listView.setPullLoadEnable(true);
					}
					// The cast needs getExt to hold an ArrayList instance.
					ArrayList<PositionHistoryListItem> newItems = (ArrayList<PositionHistoryListItem>) wrapper.getExt();
					// A first page replaces all items and stamps the refresh time; a later page
					// appends.
					if(loadType == 1){
						getFragment().adapter.setItems(newItems);
						getFragment().listView.setRefreshTime(DateUtil.formatCurrentTime("MM月dd日 HH:mm:ss"));
					}else{
						getFragment().adapter.addItems(newItems);
					}
				}
			}
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			super.onFailure(statusCode, headers, response, error);
			// The toast is shown only while the fragment is still attached to an activity.
			if (getFragment() != null && getFragment().isAdded()) {
				Toast.makeText(getFragment().getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			getFragment().listView.stopLoadMore();
			getFragment().listView.stopRefresh();
		}
	}
}
