/*
 * Shows one tab's events in a pull-to-refresh list and picks the recent, past or own-event request
 * by matching tabTitle against EventContainerFragment.tabTitles. onRefresh asks for the first
 * page. onLoadMore asks for the page after the id of the last shown item. Both pass a
 * ListResponseHandler tagged with the load type. The handler parses the JSON, keeps the pager,
 * enables pull-to-load while pages remain, puts a NotificationFragment into R.id.container when
 * there is nothing to show, and on finish stops the list spinners and saves a refresh time.
 * tabTitle must be set before the view is set up.
 */
package com.solvinia.oa.institution.fragment;

import android.text.format.DateUtils;
import android.view.View;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.approve.bean.Pager;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.institution.adapter.EventListAdapter;
import com.solvinia.oa.institution.bean.InstitutionEventItem;
import com.solvinia.oa.institution.bean.InstitutionEventListWrapper;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 活动列表
 */
public class EventListFragment extends ControlFragment implements
		PullListView.PullListListener, NotificationFragment.OnRetryListener {
	
	/**
	 * Static nested class that reaches the list through getFragment(). loadType decides whether a
	 * successful page replaces the adapter's items or is appended to them.
	 */
	private static class ListResponseHandler extends
			HttpResponseHandlerFragment<EventListFragment> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_LOAD_MORE = 2;
		int loadType;

		public ListResponseHandler(EventListFragment fragment, int type) {
			super(fragment);
			loadType = type;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			super.onSuccess(statusCode, headers, bytes);

			// A body that parses to null falls into the first branch below and shows the no-data
			// notice.
			InstitutionEventListWrapper wrapper = JsonUtils.fromJson(
					new String(bytes), InstitutionEventListWrapper.class);
			// Clears whatever notice is currently in the container before deciding what to show.
			// Without this, a no-data notice from an earlier response would stay on top of newly
			// loaded items.
			if (getFragment().getChildFragmentManager().findFragmentById(R.id.container) != null){
				getFragment().getChildFragmentManager().beginTransaction().remove(
						getFragment().getChildFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
			}
			
			if (wrapper == null) {
				getFragment().stateFragment = new NotificationFragment(
						NotificationFragment.TYPE_NO_DATA, getFragment());
				getFragment().getChildFragmentManager().beginTransaction().replace(
						R.id.container, getFragment().stateFragment).commitAllowingStateLoss();
			} else if (wrapper.getResult().equals("1")) {
				getFragment().pager = wrapper.getPager();
				// Example: currentPage 1 of totalPages 3 turns pull-to-load on; page 3 of 3 turns
				// it off.
				if (getFragment().pager.getCurrentPage() < getFragment().pager
						.getTotalPages()) {
					getFragment().listView.setPullLoadEnable(true);
				} else {
					getFragment().listView.setPullLoadEnable(false);
				}
				
				if (wrapper.getExtendObject() == null) {
					getFragment().stateFragment = new NotificationFragment(
							NotificationFragment.TYPE_NO_DATA, getFragment());
					getFragment().getChildFragmentManager().beginTransaction().replace(
							R.id.container, getFragment().stateFragment).commitAllowingStateLoss();
				} else {
					// An empty list adds the notice and still goes on to setItems or addItems. On
					// a refresh this empties the list; on a load-more it adds nothing.
					if (wrapper.getExtendObject().size() <= 0) {
						getFragment().stateFragment = new NotificationFragment(
								NotificationFragment.TYPE_NO_DATA, getFragment());
						getFragment().getChildFragmentManager().beginTransaction().add(
								R.id.container, getFragment().stateFragment).commitAllowingStateLoss();
					} 
					if (loadType == TYPE_REFRESH) {
						getFragment().adapter.setItems(wrapper.getExtendObject());
					} else if (loadType == TYPE_LOAD_MORE) {
						getFragment().adapter.addItems(wrapper.getExtendObject());
					}
				}

			} else {
				ToastUtils.show(
						"请求失败");
			}

		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable throwable) {
			super.onFailure(statusCode, headers, bytes, throwable);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish runs after success or failure. It stops both the header and footer spinners
			// whatever the load type was.
			getFragment().listView.stopRefresh();
			getFragment().listView.stopLoadMore();
			// Every tab writes the time under the same preference key, so the time a tab shows is
			// the last time any tab finished a request.
			String refreshTime = DateUtils.formatDateTime(AppContextHolder.getContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_MONTH);
			PreferenceStore.getInstance(AppContextHolder.getContext())
					.putString("ins_Refresh_time_action", refreshTime);
		}
	}

	private PullListView listView;
	private EventListAdapter adapter;
	private Pager pager;
	private String tabTitle;

	/**
	 * Starts as a no-data notice that reports retries to this fragment through onRetry. Each empty
	 * response replaces it with a fresh instance.
	 */
	private NotificationFragment stateFragment = new NotificationFragment(
			NotificationFragment.TYPE_NO_DATA, this);

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_institution_eventlist;
	}

	@Override
	protected void setUpView(View view) {
		listView = (PullListView) view.findViewById(R.id.listview);
		adapter = new EventListAdapter(
				new ArrayList<InstitutionEventItem>(), getActivity());
		listView.setAdapter(adapter);
		listView.setPullListListener(this);
		// Pull-to-load stays off until a successful response reports more pages.
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// The first page is requested as soon as the view exists.
		onRefresh();
	}
	
	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	@Override
	public void onResume() {
		super.onResume();

		// pager stays null until the first successful response, so before that the pull-to-load
		// setting is left unchanged.
		if (pager != null) {
			if (pager.getCurrentPage() < pager.getTotalPages()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onRefresh() {
		
		// Matching is by string value. A title that matches none of the three entries sends no
		// request, but the refresh time is still shown.
		if (tabTitle.equals(EventContainerFragment.tabTitles[0])) {
			// 获取近期的
			EventRequest.requestRecentActs(
					String.valueOf(AppState.currentCorp.getCorpId()),
					getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_REFRESH));
		}else if (tabTitle.equals(EventContainerFragment.tabTitles[1])) {
			EventRequest.requestPastActs(String.valueOf(AppState.currentCorp.getCorpId()),
					getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_REFRESH));
		}else if (tabTitle.equals(EventContainerFragment.tabTitles[2])) {
			// 获取我的活动
			EventRequest.requestMyActs(
					String.valueOf(AppState.currentCorp.getCorpId()),
					String.valueOf(UserSession.getInstance().getUserId()),
					getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_REFRESH));
		}
		// This shows when the previous request finished, not the one just sent; onFinish updates
		// it later. When nothing has been stored yet, the current time is used.
		String lastRefreshTime = PreferenceStore
				.getInstance(AppContextHolder.getContext()).getString(
						"ins_Refresh_time_action");
		if (lastRefreshTime == null || lastRefreshTime.equals("")) {
			lastRefreshTime = DateUtils.formatDateTime(AppContextHolder.getContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_MONTH);
		}
		listView.setRefreshTime(lastRefreshTime);

	}

	@Override
	public void onLoadMore() {
		// Paging is cursor-based: the last item's id is sent as the start id. With no items there
		// is nothing to page from, so the footer spinner is stopped straight away.
		if(adapter.getCount() > 0){
			String lastItemId = adapter.getItems().get(
					adapter.getCount() - 1).getId();
			if (tabTitle.equals(EventContainerFragment.tabTitles[0])) {
				EventRequest.requestRecentActsFiltered(String.valueOf(AppState.currentCorp.getCorpId()), lastItemId,
						getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_LOAD_MORE));
			}else if (tabTitle.equals(EventContainerFragment.tabTitles[1])) {
				EventRequest.requestPastActsFiltered(String.valueOf(AppState.currentCorp.getCorpId()), lastItemId,
						getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_LOAD_MORE));
			}else if (tabTitle.equals(EventContainerFragment.tabTitles[2])) {
				EventRequest.requestMyActsFiltered(String.valueOf(AppState.currentCorp.getCorpId()),
						String.valueOf(UserSession.getInstance().getUserId()), lastItemId,
						getActivity(), new ListResponseHandler(this, ListResponseHandler.TYPE_LOAD_MORE));
			}
		}else{
			listView.stopLoadMore();
		}
	}

	@Override
	public void onRetry() {
		// A retry from the notice reloads the first page for this tab.
		onRefresh();
	}
}
