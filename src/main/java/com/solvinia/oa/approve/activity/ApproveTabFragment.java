/*
 * Hosts a two-tab swipe view of approval lists for the selected corporation, with one
 * TabListFragment per tab that TabPagerAdapter creates lazily and caches in fields of this
 * fragment. Each tab picks its list request by its title, and its TabListLoadHandler either
 * replaces the rows (refresh, page 1) or appends the next page, storing the returned pager to
 * decide whether load-more stays on. Results from the detail screen are forwarded to the tab named
 * by their title extra. searchApprovals and reloadList push page-1 results into the first tab
 * through new handlers and switch to it.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.PagerSlidingTabStrip;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;

public class ApproveTabFragment extends Fragment implements PagerSlidingTabStrip.OnPageSelectedListener {

	/**
	 * Array order gives the tab indexes. requestList and indexOfTitle compare against these same
	 * strings, so changing one changes which request a tab sends and which tab receives results.
	 */
	private static final String[] TAB_TITLES = { 
		"审批中" ,
		"已结束"};

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private TabPagerAdapter pagerAdapter;
	
	/**
	 * Cached by createFragment so each tab keeps one instance; searchApprovals and reloadList act
	 * only once the first exists.
	 */
	private TabListFragment inApprovalFragment ;
	private TabListFragment endedFragment;

	/**
	 * Index of the tab last selected in the strip, set by onPageSelected.
	 */
	public int currentTab = 0 ;

	public static ApproveTabFragment newInstance() {
		return new ApproveTabFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through a themed copy of the inflater so the tab strip and pager pick up the
		// StyledIndicators style.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(
				getActivity(), R.style.StyledIndicators));

		View v = inflater.inflate(R.layout.oa_frag_approve_swipablelist, null);

		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tab_my_approve);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// Pages are child fragments held by this fragment's child FragmentManager.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
				TAB_TITLES);
		viewPager.setAdapter(pagerAdapter) ;
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageSelectedListener(this);
		return v;
	}

   @Override
   public void onDetach()
  {
    super.onDetach();

    try
    {
            // Clears the support Fragment's private child-manager field by reflection after
            // detach. If the field is missing or not accessible, the RuntimeException ends the
            // app.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
    }
    catch (NoSuchFieldException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }

	public TabListFragment getCurrentListFragment() {
		// Returns the page fragment at the current index, or null before onCreateView has built
		// the adapter.
		return pagerAdapter != null ? (TabListFragment) pagerAdapter
				.instantiateItem(viewPager,
						viewPager.getCurrentItem()) : null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			//获得需要更新的列表标签
			int index = indexOfTitle(data
					.getStringExtra("title"));
			// A missing or unknown title returns here, so super is not called. A title equal to
			// TAB_TITLES[1] gives index 1.
			if (index == -1)
				return;

			// Forwards the whole result to that tab, whose own onActivityResult removes the item
			// on a remove action.
			TabListFragment f = (TabListFragment) pagerAdapter
					.instantiateItem(viewPager, index);
			if (f != null) 
				f.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Linear match against TAB_TITLES; null, empty and unknown titles give -1.
	 */
	public int indexOfTitle(String title)
	{
		if(!TextUtils.isEmpty(title))
		{
			for(int i = 0 ;i < TAB_TITLES.length ;i++)
			{
				if(TAB_TITLES[i].equals(title))
					return i;
			}
		}
		return -1 ;
	}
	

	private class TabPagerAdapter extends
			TitledFragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm,
				String[] tabTitles) {
			super(fm, tabTitles);
		}


		@Override
		public Fragment createFragment(int index) {
			// Indexes 0 and 1 reuse the cached outer fields, so repeated calls return the same
			// fragment; any other index yields null.
			Fragment f = null ;
			switch (index) {
			case 0:
				if(inApprovalFragment == null)
					inApprovalFragment = TabListFragment
							.newInstance((String) getPageTitle(index), getActivity());
				
				f = inApprovalFragment;
				break;
			case 1:
				if(endedFragment == null)
					endedFragment = TabListFragment
						.newInstance((String) getPageTitle(index), getActivity());
				
				f = endedFragment;
				break;	
			}
			
			return f;
		}
	}

	/**
	 * One tab's pull-to-refresh list. Its title argument fixes which API call fills it. pager,
	 * firstLoad and loadingDialog are shared with its handler, which updates them from responses.
	 */
	public static class TabListFragment extends Fragment implements
			AdapterView.OnItemClickListener, PullListView.PullListListener {

		private PullListView listView;
		private TextView emptyView;
		private ApproveListAdapter adapter;
		private String title;
		private Pager pager;

		/**
		 * The handler's switches match the literals 1 and 2, so these values must stay 1 and 2.
		 */
		private static int REFRESH_TYPE = 1;
		private static int LOAD_MORE_TYPE = 2;

		private ArrayList<ApproveListItemUIBean> items;

		/**
		 * Created in onCreateView; handler callbacks show it for the first request and dismiss it
		 * when a request ends.
		 */
		private Dialog loadingDialog;

		private TabListLoadHandler refreshHandler = new TabListLoadHandler(
				this, REFRESH_TYPE);
		private TabListLoadHandler loadMoreHandler = new TabListLoadHandler(
				this, LOAD_MORE_TYPE);
		
		/**
		 * Cleared when the first request starts, so the loading dialog is shown for that request
		 * only.
		 */
		private boolean firstLoad = true ;

		public static TabListFragment newInstance(String title, Context context) {
			TabListFragment f = new TabListFragment();

			Bundle args = new Bundle();
			args.putString("title", title);

			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// 等待框
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载数据...");

			title = this.getArguments().getString("title");

			View v = inflater.inflate(R.layout.oa_frag_approve_list, null);
			listView = (PullListView) v.findViewById(R.id.brief_listview);
			emptyView = (TextView) v.findViewById(R.id.tv_no_data);
			emptyView.setVisibility(View.GONE);
			listView.setPullListListener(this);
			listView.setPullRefreshEnable(true);
			// Load-more stays off until a response reports a further page; only hasMorePages and
			// the handler turn it on, and only with a pager set.
			listView.setPullLoadEnable(false);
			listView.setOnItemClickListener(this);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);

			if (items == null)
				items = new ArrayList<ApproveListItemUIBean>();

			if (adapter == null)
				adapter = new ApproveListAdapter(items, getActivity());

			listView.setAdapter(adapter);

			return v;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Re-applies the load-more switch from the kept pager to the new view. Page 1 is
			// requested only while items holds nothing.
			hasMorePages(pager);

			if (CollectionUtils.isEmpty(items)) {
				requestList(1, refreshHandler);
			}
		}
		
		public void  search(String keyword)
		{
			// Always requests page 1 with a fresh refresh-type handler, so the results replace the
			// rows and the stored pager.
			ApproveApi.listPaged(1, ApproveApi.pageSize,
					AppState.selectedCorpId, "desc", "", "", keyword, "", "", "", "",
					new TabListLoadHandler(this, REFRESH_TYPE),
					this.getActivity());
		}

		private void requestList(int page,
				AsyncHttpResponseHandler responseHandler) {
			// title is set in onCreateView; a null title or one matching neither tab sends no
			// request, so no handler callback runs.
			if (title != null) {
				if (title.equals(TAB_TITLES[0]))
					ApproveApi.listFiltered(page, 
							Long.valueOf(AppState.selectedCorpId), "desc", "", "",
							responseHandler, this.getActivity());
				else if (title.equals(TAB_TITLES[1]))
					ApproveApi.listAlternate(page,
							Long.valueOf(AppState.selectedCorpId), "desc", "", "",
							responseHandler, this.getActivity());
			}
		}
		
		public void refresh()
		{
			requestList(1, refreshHandler);
		}
		
		public void loadMore()
		{
			// Requests the page after the stored one, e.g. stored page 1 gives page 2; load-more
			// being on implies pager is set.
			requestList(pager.getCurrentPage() + 1, loadMoreHandler);
		}

		@Override
		public void onRefresh() {
			refresh();
		}

		@Override
		public void onLoadMore() {
			loadMore();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 去掉header
			ApproveListItemUIBean item = adapter
					.getItems().get(position - 1);
			// The header counts as row 0, so position 1 maps to adapter item 0; the tab title goes
			// along as parent_title.
			Intent detail = new Intent(getActivity(),
					Approve_Detail_Activity.class);
			detail.putExtra("item", item);
			detail.putExtra("parent_title", title);
			startActivityForResult(detail, 0);
		}

		/**
		 * Load-more is on only while current page < total pages, e.g. 1 of 4 enables it and 4 of 4
		 * disables it; a null pager disables it.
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
			// Only an OK reply with an item and the remove action is consumed here; anything else
			// goes to super.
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
		 * requestType selects replace or append, and every callback reaches the tab through
		 * getFragment().
		 */
		private static class TabListLoadHandler extends
				HttpResponseHandlerFragment<TabListFragment> {

			private int requestType = 0;

			public TabListLoadHandler(TabListFragment frag, int type) {
				super(frag);
				this.requestType = type;
			}

			@Override
			public void onStart() {
				super.onStart();
				if (getFragment().loadingDialog != null && getFragment().firstLoad)
				{
					getFragment().loadingDialog.show();
					getFragment().firstLoad = false ;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				// A null body or a null parse result shows the empty view and leaves the rows as
				// they are.
				if (responseBody == null) {
					getFragment().emptyView.setVisibility(View.VISIBLE);
				} else {
					ApproveItemJson response = JsonUtils.fromJson(
							new String(responseBody), ApproveItemJson.class);
					if (response == null) {
						getFragment().emptyView.setVisibility(View.VISIBLE);
					} else if (response.getRs() == null) {
						// 没有数据
						if (this.requestType == REFRESH_TYPE) {
							// With no rows, a refresh clears the list and a load-more only turns
							// load-more off; the empty view is not shown here.
							getFragment().adapter
									.setItems((new ArrayList<ApproveListItemUIBean>()));
						}
						else if (this.requestType == LOAD_MORE_TYPE) {
							getFragment().listView.setPullLoadEnable(false);
						}
					} else {
						if (response.getRs() == null || response.getRs().size() <= 0) {
							// 没有数据
							if (this.requestType == REFRESH_TYPE) {
								getFragment().adapter
										.setItems((new ArrayList<ApproveListItemUIBean>()));
							}
							else if (this.requestType == LOAD_MORE_TYPE) {
								getFragment().listView.setPullLoadEnable(false);
							}
						} 
						else {
							// A non-empty page replaces the stored pager and hides the empty view.
							getFragment().pager = response.getPager();
							getFragment().emptyView.setVisibility(View.GONE);

							// When the response has no pager, the rows are not updated and the
							// dialog is left for onFinish to dismiss.
							if (getFragment().pager != null) {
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

								// Type 1 replaces the rows and stamps the refresh time; type 2
								// appends the page.
								switch (this.requestType) {
								case 1:
									getFragment().adapter.setItems(list);
									String time = DateUtil.formatTime(System
											.currentTimeMillis());
									getFragment().listView.setRefreshTime(time);
									break;
								case 2:
									getFragment().adapter.addItems(list);
									break;
								default:
									break;
								}

								if (getFragment().loadingDialog != null
										&& getFragment().loadingDialog.isShowing()) {
									getFragment().loadingDialog.dismiss();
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

				// The toast names the failed action by request type; rows and pager keep their
				// values.
				switch (this.requestType) {
				case 1:
					ToastUtils.show("刷新失败");
					break;
				case 2:
					ToastUtils.show("加载失败");
					break;
				}

				if (getFragment().loadingDialog != null
						&& getFragment().loadingDialog.isShowing()) {
					getFragment().loadingDialog.dismiss();
				}
			}

			@Override
			public void onFinish() {
				// Runs after success and failure alike, so both pull indicators stop and any
				// dialog still showing is closed.
				super.onFinish();
				getFragment().listView.stopRefresh();
				getFragment().listView.stopLoadMore();

				if (getFragment().loadingDialog != null
						&& getFragment().loadingDialog.isShowing()) {
					getFragment().loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only records the index; changing tabs reloads no list.
		currentTab = position;
	}
	
	public void searchApprovals(String keyword)
	{
		// Does nothing until the pager adapter has created the first tab; otherwise it searches in
		// that tab and switches to it.
		if(inApprovalFragment != null)
		{
			inApprovalFragment.search(keyword);
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Reloads the first tab (in approval, where a new application shows) from page 1 in the given
	 * order ("asc" or "desc") and switches to it. Before that tab exists it loads by itself when
	 * first shown.
	 */
	public void reloadList(String order)
	{
		if(inApprovalFragment != null)
		{
			// A new refresh-type handler makes the result replace the first tab's rows and stamp
			// its refresh time.
			ApproveApi.listFiltered(1, AppState.selectedCorpId, order, "", "",
					new TabListFragment.TabListLoadHandler(inApprovalFragment, TabListFragment.REFRESH_TYPE),
					getActivity());
			viewPager.setCurrentItem(0);
		}
	}
}
