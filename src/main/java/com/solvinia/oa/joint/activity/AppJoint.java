/*
 * Shows the collaboration screen: a pager built from tabTitles, where every page is a
 * JointListFragment bound to one title. Each fragment turns its title into a list type (1 for the
 * first two tabs, 2 for the third). It loads its first page on resume when its list is empty, and
 * pages further with pull-to-refresh and pull-to-load through JointApi. ListResponseHandler parses
 * each reply and fills the matching adapter. Tapping a row fetches its detail through
 * DetailResponseHandler, which opens JointMainContainer for a result; that result reaches the
 * activity and is forwarded to the first tab's fragment.
 */
package com.solvinia.oa.joint.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.joint.adapter.JointListAdapter;
import com.solvinia.oa.joint.adapter.OutJointListAdapter;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.joint.bean.opRinjoint;
import com.solvinia.oa.joint.bean.opRjointdetails;
import com.solvinia.oa.joint.bean.opRoutjoint;
import com.solvinia.oa.joint.bean.opinjoint;
import com.solvinia.oa.joint.bean.opoutjoint;
import com.huhoochat.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Hosts the pager and the add button. The tab titles double as keys that each list fragment
 * matches to choose its API call.
 */
public class AppJoint extends ActSolviniaFragmentBase {

	//ui
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	/**
	 * Created once in onCreate with tabTitles; its page titles are what newInstance hands to each
	 * fragment.
	 */
	private JointPagerAdapter pagerAdapter;
	private ImageView plusButton;
	//data
	private static final String[] tabTitles = {"待办事项", "已办事项", "我的事项"};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Applied before setContentView so the indicator in the inflated layout picks up the tab
        // styles.
        setTheme(R.style.StyledIndicators);
        setContentView(R.layout.oa_act_joint);
         
        
        setBackButton(findViewById(R.id.id_back));
        
        TextView textView = (TextView) findViewById(R.id.id_title);
        textView.setText("协同");
        
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        plusButton = (ImageView) findViewById(R.id.id_plus);
        
        pagerAdapter = new JointPagerAdapter(getSupportFragmentManager(), tabTitles);
        
        viewPager.setAdapter(pagerAdapter);
        // Bound after the pager has its adapter, since the indicator reads its tabs from the
        // pager.
        tabIndicator.setViewPager(viewPager);
        
        plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a request code, so nothing from this screen comes back to
				// onActivityResult.
				Intent intent = new Intent(AppJoint.this, AddNewJointActivity.class);
				startActivity(intent);
			}
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are acted on; any other result code is dropped here without
		// calling super.
		if (resultCode == Activity.RESULT_OK) {
			// Asks the adapter for the page at position 0, the to-do tab, so results go to that
			// tab whichever tab opened the detail screen.
			JointListFragment fragment = (JointListFragment) pagerAdapter.instantiateItem(viewPager, 0);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/* ==================================
	 * JointListFragment
	 * ==================================*/
	
	public static class JointListFragment extends Fragment implements PullListView.PullListListener {
		
		// UI
		private PullListView listView;
		/**
		 * Each fragment uses only one of the two adapters: inAdapter for list type 1 and
		 * outAdapter for type 2, each wrapping its matching item list.
		 */
		private JointListAdapter inAdapter;
		private OutJointListAdapter outAdapter;
		/**
		 * Shown and dismissed by DetailResponseHandler around a detail request.
		 */
		private Dialog loadingDialog;
		
		// data
		private int pageSize = 10; // 默认每页加载10个
		/**
		 * Tab title from the arguments. It is compared with tabTitles to pick the API call and,
		 * through getListType, the item type.
		 */
		private String title;
		private ArrayList<opinjoint> inItems;
		private ArrayList<opoutjoint> outItems;
		private View rootView;
		/**
		 * Set by ListResponseHandler so that onResume can restore pull-to-load when the view is
		 * rebuilt with items already loaded.
		 */
		private boolean hasMorePages;
		
		/**
		 * Stores the title in the arguments so it is restored with the fragment; onCreateView
		 * reads it back.
		 */
		public static Fragment newInstance(String title) {
			
			Fragment fragment = new JointListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			// Read here rather than in onCreate, so title stays null until the first view is
			// created, and getListType returns 0 before then.
			title = getArguments().getString("title");
			
			rootView = inflater.inflate(R.layout.oa_frag_joint_refreshable_list, null);
			listView = (PullListView) rootView.findViewById(R.id.pull_listview);
			// Pull-to-load stays off until a reply holds a full page; refresh is always allowed.
			listView.setPullLoadEnabled(false);
			listView.setPullRefreshEnabled(true);
			listView.setPullListListener(this);
			/*item 点击事件*/
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list type decides how the row is cast and which type code the detail
					// handler gets: 2 for mine, 1 for received.
					if (getListType() == 2) {
						opoutjoint item = (opoutjoint) parent.getItemAtPosition(position);
						JointApi.loadDetail(getActivity(), new DetailResponseHandler<opoutjoint>(JointListFragment.this, item, 2), 
								String.valueOf(item.cot_id), String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
					} else {
						opinjoint item = (opinjoint) parent.getItemAtPosition(position);
						JointApi.loadDetail(getActivity(), new DetailResponseHandler<opinjoint>(JointListFragment.this, item, 1), 
								String.valueOf(item.cot_id), String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
					}
				}
				
			});
			
			// 设置adapter
			if (getListType() == 2) {
				// These fields outlive view recreation while the fragment instance lives, so the
				// existing list and adapter are reused and loaded items are kept.
				if (outAdapter == null || outItems == null) {
					outItems = new ArrayList<opoutjoint>();
					outAdapter = new OutJointListAdapter(outItems, getActivity());
				}
				listView.setAdapter(outAdapter);
			} else {
				if (inAdapter == null || inItems == null) {
					inItems = new ArrayList<opinjoint>();
					inAdapter = new JointListAdapter(inItems, getActivity());
				}
				listView.setAdapter(inAdapter);
			}
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// 开始加载第一页
			if (getListType() == 2) {
				// Loads only when the list is empty; otherwise it just reapplies the pull-to-load
				// state from the last reply. Type 0 (no title yet) loads nothing.
				if (CollectionUtils.isEmpty(outItems)) {
					loadFirstPage();
				} else {
					listView.setPullLoadEnabled(hasMorePages);
				}
			} else if (getListType() == 1) {
				if (CollectionUtils.isEmpty(inItems)) {
					loadFirstPage();
				} else {
					listView.setPullLoadEnabled(hasMorePages);
				}
			}
		}
		
		/* #########################################################
		 * 加载数据
		 * http_list_mode 0:第一次加载,1:下一页加载
		 * #########################################################*/

		private void loadFirstPage() {
			// Cursor 0 asks for the first page; mode 0 makes the handler replace the adapter's
			// items.
			if (title.equals(tabTitles[0])) {// 待办事项
				JointApi.loadWaitingList(getActivity(), new ListResponseHandler(this, 0), 
						0, 0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			} else if (title.equals(tabTitles[1])) {// 已办事项
				JointApi.loadOverList(getActivity(), new ListResponseHandler(this, 0), 0,
						0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			} else if (title.equals(tabTitles[2])) {// 我的事项
				JointApi.loadMineList(getActivity(), new ListResponseHandler(this, 0), 0,
						0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			}
		}

		
		/**
		 * Pages by passing the id of the last shown item as the cursor: task_id for the first two
		 * tabs, cot_id for the third. Mode 1 makes the handler append.
		 */
		private void loadNextPage() {
			if (title.equals(tabTitles[0])) {// 待办事项
				ArrayList<opinjoint> items = (ArrayList<opinjoint>) inAdapter.getItems();
				int lastItemId = Integer.valueOf(items.get(items.size() - 1).task_id);
				JointApi.loadWaitingList(getActivity(), new ListResponseHandler(this, 1), 
						lastItemId, 0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			} else if (title.equals(tabTitles[1])) {// 已办事项
				ArrayList<opinjoint> items = (ArrayList<opinjoint>) inAdapter.getItems();
				int lastItemId = Integer.valueOf(items.get(items.size() - 1).task_id);
				JointApi.loadOverList(getActivity(), new ListResponseHandler(this, 1), 
						lastItemId, 0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			} else if (title.equals(tabTitles[2])) {// 我的事项
				ArrayList<opoutjoint> items = (ArrayList<opoutjoint>) outAdapter.getItems();
				int lastItemId = Integer.valueOf(items.get(items.size() - 1).cot_id);
				JointApi.loadMineList(getActivity(), new ListResponseHandler(this, 1), 
						lastItemId, 0, pageSize, String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			}
		}
		
		
		/* #########################################################
		 * 回调
		 * #########################################################*/
		
		
		// ^^^^^加载列表的回调^^^^^^^^^^
		private static class ListResponseHandler extends HttpResponseHandlerFragment<JointListFragment> {
			
			/**
			 * 0 replaces the adapter's items (first page or refresh); 1 appends them (next page).
			 */
			int mode;
			
			public ListResponseHandler(JointListFragment f, int mode) {
				super(f);
				this.mode = mode;
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				super.onSuccess(statusCode, headers, data);
				
				// Decodes the body with the platform default charset. A null parse result leaves
				// both the list and the pull-to-load state unchanged.
				Object retObject = parseResponse(new String(data));
				if (retObject != null) {
					handleData(retObject);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// Runs after success or failure, so the refresh and load-more indicators are
				// cleared either way.
				getFragment().listView.stopRefresh();
				getFragment().listView.stopLoadMore();
			}
			
			/**
			 * A reply with no list, or an empty one, only disables pull-to-load and leaves the
			 * shown items as they are, even on refresh.
			 */
			private void handleData(Object retObj) {
				if (getFragment().getListType() == 1) { //待办和已办
					opRinjoint retObject = (opRinjoint) retObj; 
					ArrayList<opinjoint> retList = (ArrayList<opinjoint>) retObject.ext;
					if (retList == null) {
						setPullLoadEnabled(false);
					} else if (retList.size() == 0) {
						setPullLoadEnabled(false);
					} else {
						// With pageSize 10, a reply of 7 items is treated as the last page and
						// disables load more. A reply of 10 keeps it on, even if the next page
						// turns out empty.
						if (retList.size() < getFragment().pageSize) {
							setPullLoadEnabled(false);
						} else {
							setPullLoadEnabled(true);
						}
						
						if (mode == 0) {
							getFragment().inAdapter.setItems(retList);
						} else if (mode == 1) {
							getFragment().inAdapter.addItems(retList);
						}
					}
				} else if (getFragment().getListType() == 2) { //我的
					opRoutjoint retObject = (opRoutjoint) retObj; 
					ArrayList<opoutjoint> retList = (ArrayList<opoutjoint>) retObject.ext;
					if (retList == null) {
						setPullLoadEnabled(false);
					} else if (retList.size() == 0) {
						setPullLoadEnabled(false);
					} else {
						if (retList.size() < getFragment().pageSize) {
							setPullLoadEnabled(false);
						} else {
							setPullLoadEnabled(true);
						}
						
						if (mode == 0) {
							getFragment().outAdapter.setItems(retList);
						} else if (mode == 1) {
							getFragment().outAdapter.addItems(retList);
						}
					}
				} 
			}
			
			/**
			 * Picks the response class from the list type; type 0 yields null, which onSuccess
			 * ignores.
			 */
			private Object parseResponse(String response) {
				if (getFragment().getListType() == 1) { //待办和已办
					return JsonUtils.fromJson(response, opRinjoint.class);
				} else if (getFragment().getListType() == 2) { //我的
					return JsonUtils.fromJson(response, opRoutjoint.class);
				} else {
					return null;
				}
			}
			
			/**
			 * Keeps the flag and the list view in step so onResume can reapply the same state.
			 */
			private void setPullLoadEnabled(boolean enabled) {
				getFragment().hasMorePages = enabled;
				getFragment().listView.setPullLoadEnabled(enabled);
			}
			
		}
		
		// ^^^^^阅读详情的回调^^^^^^^^^^

		static class DetailResponseHandler<T> extends HttpResponseHandlerFragment<JointListFragment> {
			
			T item; 
			int type; 
			
			public DetailResponseHandler(JointListFragment f, T item, int type) {
				super(f);
				this.item = item;
				this.type = type; // 1:发来的，2:我发出的
			}

			@Override
			public void onStart() {
				super.onStart();
				// Stored on the fragment so onFinish can find and dismiss it.
				getFragment().loadingDialog = LoadingDialog.show(getFragment().getActivity(), "正在加载");
				getFragment().loadingDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Guarded so it does nothing when no dialog exists or it is already closed.
				if (getFragment().loadingDialog != null && getFragment().loadingDialog.isShowing()) {
					getFragment().loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				super.onSuccess(statusCode, headers, data);
				opRjointdetails retObject = JsonUtils.fromJson(new String(data), opRjointdetails.class);
				if (retObject != null) {
					// A parsed reply without a detail body counts as a failure. A null parse
					// result shows nothing at all.
					if (retObject.ext == null) {
						ToastUtils.showToast("获取详情失败");
						return;
					}
					if (type == 1) {
						opinjoint i = (opinjoint) item;
						// Runs before the detail screen opens, so a to-do row that needs no reply
						// leaves the list as soon as it is opened.
						removeTodoItem(i);
						Intent intent = new Intent(getFragment().getActivity(), JointMainContainer.class);
						intent.putExtra("item", i);
						intent.putExtra("detail", retObject.ext);
						intent.putExtra("type", 1);
						// Started through the activity with request code 0, so the result lands in
						// AppJoint.onActivityResult, not in this fragment's own.
						getFragment().getActivity().startActivityForResult(intent, 0);
					} else if (type == 2) {
						opoutjoint o = (opoutjoint) item;
						Intent intent = new Intent(getFragment().getActivity(), JointMainContainer.class);
						intent.putExtra("item", o);
						intent.putExtra("detail", retObject.ext);
						intent.putExtra("type", 2);
						getFragment().getActivity().startActivityForResult(intent, 0);
					}
				}
			}
			
			private void removeTodoItem(opinjoint i) {
				// Removes the row only when cot_need_reply is not 1 and this fragment is the to-do
				// tab. Rows that need a reply stay until a returned result asks for their removal.
				if (i.cot_need_reply != 1) {
					if (getFragment().title.equals(tabTitles[0])) {
						if (getFragment().inAdapter != null) {
							getFragment().inAdapter.removeItem(i);
						}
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
		
		
		/* #########################################################
		 * 刷新监听器的方法
		 * #########################################################*/

		@Override
		public void onRefresh() {
			// Pull-down reloads from cursor 0 and replaces the list.
			loadFirstPage();
		}

		@Override
		public void onLoadMore() {
			// Reached only while pull-to-load is enabled, which happens after a full page has
			// arrived.
			loadNextPage();
		}
		
		/**
		 * Maps the title to a type: null gives 0, the third title gives 2, and any other title,
		 * including the first two, gives 1. The initial 2 is always overwritten.
		 */
		public int getListType() {
			int type = 2; //0,1,2
			if (title == null) {
				type = 0;
			} else {
				if (title.equals(tabTitles[2])) {
					type = 2;
				} else {
					type = 1;
				}
			}
			return type;
		}
		
		/* #########################################################
		 * 返回操作
		 * #########################################################*/

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Removes a row when the returned intent carries action remove and the item id as a
			// string. Only type 1 lists react, and the id must parse as an integer.
			if ( resultCode == Activity.RESULT_OK ) {
				if (data != null) {
					if (data.hasExtra("action") &&
						data.hasExtra("item")) {
						ActResultAction action = (ActResultAction) data.getSerializableExtra("action");
						String item = data.getStringExtra("item");
						if (!TextUtils.isEmpty(item)) {
							if (action == ActResultAction.remove 
									&& getListType() == 1) {
								inAdapter.removeItemById(Integer.valueOf(item));
							} 
						}
					}
				}
				
				// super is reached only for RESULT_OK results.
				super.onActivityResult(requestCode, resultCode, data);
			} 
		}
		
	} // end of JointListFragment
	
	
	/* ==================================
	 * JointPagerAdapter
	 * ==================================*/
	
	
	public class JointPagerAdapter extends TitledFragmentPagerAdapter {

		public JointPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}
		@Override
		public Fragment createFragment(int position) {
			// Each page gets the title the base adapter reports for its position, which the
			// fragment then matches against tabTitles.
			return JointListFragment.newInstance((String) getPageTitle(position));
		}
	
	}
}
