/*
 * Hosts a two-tab ViewPager whose pages are TaskListFragment instances, each created by
 * TaskPagerAdapter with its tab title as the "title" argument. A page maps its title to a task
 * kind, 2 for tabTitles[1] and 1 otherwise. It uses that kind to fetch pages of 10 tasks through
 * TaskApi.getTaskList, replacing the list on first load, refresh and search and appending on
 * load-more. Tapping a row starts TaskDetail for a result. The outer fragment passes each activity
 * result to every page fragment, and a "remove" result makes a page reload and drop that task at
 * once. Each request's TaskListResponseHandler parses the reply, sets load-more from the page
 * size, and when finished clears the search box and stops the list indicators.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.TaskItem;
import com.solvinia.oa.task.bean.TaskListWrapper;
import com.solvinia.oa.task.widget.TaskListAdapter;
import com.huhoochat.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class TaskApplyFragment extends Fragment {
	/**
	 * These titles double as each page's status: getTaskKind compares a page's title with these
	 * two entries, so renaming or reordering them changes which kind each tab loads.
	 */
	public static final String[] tabTitles = new String[] { "未完成", "已完成" };

	public static TaskApplyFragment newInstance(String title) {
		TaskApplyFragment fragment = new TaskApplyFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	public TaskApplyFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	/**
	 * Overwritten by createFragment with the page built most recently, which need not be the
	 * visible one; getCurrentListFragment looks up the visible page instead.
	 */
	private TaskListFragment currentListFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a themed clone applies R.style.StyledIndicators to the tab indicator
		// without changing the host activity's theme.
		LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));

		rootView = localInflater.inflate(R.layout.oa_act_task_apply, null);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// ViewPager raises a limit below 1 to 1, so with two tabs both pages stay alive.
		viewPager.setOffscreenPageLimit(0);// 设置预加载页面的数量
		// 初始化ViewPagerIndicator和ViewPager
		pagerAdapter = new TaskPagerAdapter(getChildFragmentManager(), tabTitles);
		// The adapter is built on the child fragment manager, so the pages belong to this fragment
		// and onActivityResult can find them with getChildFragmentManager().getFragments().
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);// 关联ViewPagerIndicator和ViewPager

		return rootView;
	}

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private TaskPagerAdapter pagerAdapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This forwards to every list fragment the pager holds, so the page that asked and the
		// other page both update.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof TaskListFragment) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public TaskListFragment getCurrentListFragment() {
		// Returns null until onCreateView has built the adapter; otherwise it asks the adapter for
		// the page at the pager's current index.
		return pagerAdapter != null ? (TaskListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()) : null;
	}

	public static class TaskListFragment extends Fragment implements AdapterView.OnItemClickListener, PullListView.PullListListener {
		private static final int PAGE_SIZE = 10;

		public static TaskListFragment newInstance(String title) {
			TaskListFragment fragment = new TaskListFragment();

			Bundle args = new Bundle();
			args.putString("title", title);
			fragment.setArguments(args);

			return fragment;
		}

		private String status;
		private ArrayList<TaskItem> taskItems;

		private TaskListAdapter adapter;

		private String currentConditions;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Relies on the arguments that newInstance sets; the title read here decides the kind
			// this page loads.
			status = getArguments().getString("title");
			View view = inflater.inflate(R.layout.oa_frag_refreshable_list, null);
			listView = (PullListView) view.findViewById(R.id.pull_listview);
			listView.setPullListListener(this);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);

			// 设置监听
			listView.setOnItemClickListener(this);
			addSearchHeader(inflater, listView);

			// The list and adapter are fields of the fragment, not of its view, so when the pager
			// rebuilds this page's view the same adapter is reattached, and the first page is
			// fetched only while taskItems is empty.
			if (taskItems == null || adapter == null) {
				taskItems = new ArrayList<TaskItem>();
				adapter = new TaskListAdapter(taskItems, getActivity(), getTaskKind());
			}
			listView.setAdapter(adapter);
			if (CollectionUtils.isEmpty(taskItems)) {
				loadFirstPage();
			}

			return view;
		}

		private PullListView listView;

		public String getStatus() {
			return status;
		}

		@Override
		public void onRefresh() {
			loadFirstPage();
		}

		@Override
		public void onLoadMore() {
			loadNextPage();
		}

		// load type 2 replaces the list, 1 appends to it
		public void loadFirstPage() {
			loadTasks(0, null, getTaskKind(), 2);
		}

		public void loadNextPage() {
			// The adapter's count is the offset, for example 10 after one full page, and the
			// filter of the last search is reused.
			loadTasks(adapter.getCount(), currentConditions, getTaskKind(), 1);
		}

		private int getTaskKind() {
			// A title equal to tabTitles[1] gives 2; tabTitles[0], any other title or a missing
			// one gives 1.
			if (status != null && !status.equals(tabTitles[0]) && status.equals(tabTitles[1])) {
				return 2;
			} else {
				return 1;
			}
		}

		public void loadTasks(int startIndex, String conditions, final int httpStatus, final int loadType) {
			if (loadType == 2) {
				// Only replacing loads record their conditions, so load-more keeps the last search
				// filter and loadFirstPage's null clears it.
				currentConditions = conditions;
			}
			// The kind sent to the server comes from getTaskKind; httpStatus is only stored on the
			// handler, which hands it to showTasks.
			TaskApi.getTaskList(getActivity(), AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), 2, getTaskKind(), conditions, startIndex, PAGE_SIZE, "", "", "", new TaskListResponseHandler(this, httpStatus, loadType));
		}

		/**
		 * 自定义实现HttpResopnseHandler
		 */
		private static class TaskListResponseHandler extends HttpResponseHandlerFragment<TaskListFragment> {

			private final int loadType;
			private final int httpStatus;

			public TaskListResponseHandler(TaskListFragment object, int httpStatus, int loadType) {
				super(object);
				this.httpStatus = httpStatus;
				this.loadType = loadType;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				TaskListWrapper wrapper = JsonUtil.fromJson(new String(responseBytes), TaskListWrapper.class);
				if (wrapper == null) {
					ToastUtils.show("加载失败");
					return;
				} else {
					// 如果extendObject为null
					if (wrapper.extendObject == null) {
						// A missing list is treated as an empty page: load-more turns off and a
						// replacing load shows an empty list.
						setLoadMoreEnabled(false);
						if (loadType == 2) {
							showTasks(new ArrayList<TaskItem>(), httpStatus, loadType);
						}
					} else if (wrapper.extendObject.size() <= 0) {
						setLoadMoreEnabled(false);
						if (loadType == 2) {
							showTasks(new ArrayList<TaskItem>(), httpStatus, loadType);
						}
					} else {
						// Fewer than PAGE_SIZE items, such as 6, means no further page; a full 10
						// keeps load-more on.
						if (wrapper.extendObject.size() < PAGE_SIZE) {
							setLoadMoreEnabled(false);
						} else {
							// 返回的数据不小于PAGE_SIZE，则认为还有更多数据要加载
							setLoadMoreEnabled(true);
						}

						showTasks((ArrayList<TaskItem>) wrapper.extendObject, httpStatus, loadType);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// Clearing the box here empties it when each request finishes, while
				// currentConditions keeps the query for load-more.
				getFragment().searchEditText.setText("");
				stopListLoading();
			}

			@SuppressLint("SimpleDateFormat")
			private void stopListLoading() {
				getFragment().listView.stopRefresh();
				getFragment().listView.stopLoadMore();
			}

			private void setLoadMoreEnabled(boolean enabled) {
				getFragment().listView.setPullLoadEnable(enabled);
			}

			private void showTasks(ArrayList<TaskItem> tasks, int httpStatus, int loadType) {
				if (loadType == 2) {
					// setTasks replaces the shown rows and addTasks appends them; any other load
					// type leaves the adapter untouched.
					getFragment().adapter.setTasks(tasks);
				} else if (loadType == 1) {
					getFragment().adapter.addTasks(tasks);
				}
			}

			private ArrayList<HashMap<String, Object>> toMapList(TaskListWrapper wrapper) {
				ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
				for (TaskItem item : wrapper.extendObject) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("taskId", Integer.parseInt(item.taskId));
					m.put("title", item.title);
					m.put("updateTime", DateUtil.formatDateTime(Long.parseLong(item.updateTime) * 1000));
					m.put("lastFeedback", item.lastFeedback);
					m.put("progress", item.progress);
					m.put("degree", item.degree);
					m.put("createUser", item.createUser);
					m.put("chargerName", item.chargerName);
					m.put("deadline", DateUtil.formatDate(String.valueOf(Long.parseLong(item.deadline) * 1000)));
					m.put("progressFlag", DateUtil.getProgressFlag(String.valueOf(Long.parseLong(item.deadline) * 1000)));
					datas.add(m);
				}

				return datas;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The search header occupies position 0 and yields null here, so taps on it are
			// ignored.
			TaskItem item = (TaskItem) listView.getItemAtPosition(position);
			if (item == null) {
				return;
			}

			Intent intent = new Intent(getActivity(), TaskDetail.class);
			intent.putExtra("taskId", item.taskId);
			intent.putExtra("title", item.title);
			intent.putExtra("updateTime", DateUtil.formatDateTime(Long.parseLong(item.updateTime) * 1000));
			intent.putExtra("lastFeedback", item.lastFeedback);
			intent.putExtra("progress", item.progress);
			intent.putExtra("createUser", item.createUser);
			intent.putExtra("degree", item.degree);
			intent.putExtra("chargerId", item.charger);
			intent.putExtra("chargerName", item.chargerName);
			intent.putExtra("deadline", DateUtil.formatDate(String.valueOf(Long.parseLong(item.deadline) * 1000)));
			// Tags this list as the source, and taskStatue carries the tab's kind from
			// getTaskKind.
			intent.putExtra("taskKind", "2");
			intent.putExtra("taskStatue", getTaskKind());
			// Started for a result so that a "remove" outcome reaches onActivityResult below
			// through the outer fragment's forwarding; the request code 0 is not checked on
			// return.
			startActivityForResult(intent, 0);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String taskId = data.getStringExtra("taskId");
				String action = data.getStringExtra("action");
				if (action != null && action.equals("remove")) {
					if (adapter != null) {
						// The reload runs asynchronously, so removeTask drops the row at once and
						// the reply later replaces the whole list. The result is forwarded to both
						// pages, so each tab does this, and the null conditions clear any active
						// search.
						loadTasks(0, null, 1, 2);
						adapter.removeTask(taskId);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		private EditText searchEditText;

		private void addSearchHeader(LayoutInflater inflater, PullListView listView) {
			View header = inflater.inflate(R.layout.oa_view_cost_listview_header_searching, null);
			searchEditText = (EditText) header.findViewById(R.id.listview_header_editText_searching);
			// 添加搜索框
			listView.addHeaderView(header);

			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					String searchConditions = v.getText().toString();
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// getTaskKind yields only 1 or 2, so this passes the kind on as httpStatus
						// and replaces the list with the search results.
						switch (getTaskKind()) {
							case 1:
								loadTasks(0, searchConditions, 1, 2);
								break;
							case 2:
								loadTasks(0, searchConditions, 2, 2);
								break;
							default:
								break;
						}
					}
					return false;
				}
			});
		}
	}

	public class TaskPagerAdapter extends TitledFragmentPagerAdapter {

		public TaskPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}

		@Override
		public Fragment createFragment(int position) {
			// Each page gets its tab title, which its getTaskKind later turns into the kind it
			// loads.
			currentListFragment = TaskListFragment.newInstance((String) getPageTitle(position));
			return currentListFragment;
		}
	}
}
