/*
 * Shows the current user's tasks in three swipeable tabs (unfinished, finished, overdue), each a
 * pull-to-refresh list that the server fills one page at a time. The outer fragment inflates a
 * themed layout, sets up a pager whose adapter creates one TaskListFragment per tab title, and
 * binds the tab indicator to that pager. Each list fragment turns its title into a status code,
 * asks TaskApi for a page, and gives a TaskListHandler the status and load mode. The handler then
 * refills or appends to the adapter's task list, turns load-more on or off by page size, and
 * resets the pull header when the request ends. Tapping a row opens TaskDetail with that task's
 * fields.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

public class TaskMineFragment extends Fragment {
	private ViewPager viewPager;
	/**
	 * Tab order matters: getTaskStatus compares the list fragment's title with these strings by
	 * index to get status 1, 2 or 3, so renaming or reordering a title changes the status sent to
	 * the server.
	 */
	public static final String[] TAB_TITLES = new String[] { "未完成", "已完成", "已超期" };

	private TabPageIndicator tabIndicator;
	private View rootView;
	private TaskPagerAdapter pagerAdapter;

	public static TaskMineFragment newInstance(String title) {
		TaskMineFragment fragment = new TaskMineFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through a copy of the inflater wrapped in the StyledIndicators theme, so the
		// TabPageIndicator in this layout takes that style.
		rootView = inflater.cloneInContext(
				new ContextThemeWrapper(getActivity(),
						R.style.StyledIndicators)).inflate(
				R.layout.oa_act_task_mine, null);

		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setOffscreenPageLimit(0);
		// The child fragment manager is used because the tab lists are nested inside this
		// fragment.
		pagerAdapter = new TaskPagerAdapter(this.getChildFragmentManager(),
				TAB_TITLES);
		viewPager.setAdapter(pagerAdapter);
		// Bound after setAdapter, because the indicator reads the page count and titles from the
		// pager's adapter.
		tabIndicator.setViewPager(viewPager);
		return rootView;
	}

	/**
	 * Holds one tab's list. Its title argument fixes the status it loads. Items and adapter are
	 * fields of the fragment, so a recreated view reuses the data already loaded.
	 */
	public static class TaskListFragment extends Fragment implements
			AdapterView.OnItemClickListener, PullListView.PullListListener {
		/**
		 * Rows requested per page; a reply with fewer rows than this is taken as the last page.
		 */
		private static final int PAGE_SIZE = 10;
		private String title;
		private ArrayList<TaskItem> items;
		private PullListView listView;

		private TaskListAdapter adapter;
		/**
		 * onRefresh and onLoadMore pass the literals 2 and 1 instead of these fields, so the
		 * values must stay in step with those calls.
		 */
		private static int MODE_REFRESH = 2;
		private static int MODE_LOAD_MORE = 1;
		private EditText searchInput;
		/**
		 * Search text of the last refresh. onLoadMore passes it back so later pages keep the same
		 * filter, and onRefresh clears it by passing null.
		 */
		private String activeSearchKey;

		public static TaskListFragment newInstance(String title) {
			TaskListFragment fragment = new TaskListFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			title = getArguments().getString("title");
			View view = inflater
					.inflate(R.layout.oa_frag_refreshable_list, null);
			listView = (PullListView) view.findViewById(R.id.pull_listview);
			listView.setPullListListener(this);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
			listView.setSelector(R.color.transparent);
			listView.setOnItemClickListener(this);
			setupHeader(inflater, listView);

			// Runs only on the first view creation. After that the existing list and adapter are
			// reattached, and the fetch below runs only while the list is still empty.
			if (items == null || adapter == null) {
				items = new ArrayList<TaskItem>();
				adapter = new TaskListAdapter(items, getActivity(), 1);
			}

			listView.setAdapter(adapter);
			if (CollectionUtils.isEmpty(items)) {
				onRefresh();
			}

			return view;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public void onRefresh() {
			loadTasks(0, null, getTaskStatus(), 2);
		}

		@Override
		public void onLoadMore() {
			// The adapter's current item count is the start offset of the next page: with 20 rows
			// loaded, the request asks for 10 rows starting at 20.
			loadTasks(adapter.getCount(), activeSearchKey, getTaskStatus(), 1);
		}

		public void loadTasks(int start, String searchKey, int taskStatus,
				int loadMode) {
			// Only a refresh changes the active search; a load-more leaves it as it was.
			if (loadMode == MODE_REFRESH) {
				activeSearchKey = searchKey;
			}
			// The handler receives the status and mode in force at request time, so the reply is
			// checked and applied against those values and not against later ones.
			TaskApi.getTaskList(getActivity(), AppState.selectedCorpId,
					AppState.currentCorp.getCorpId(),
					1, taskStatus, searchKey,
					start, PAGE_SIZE, "", "", "", new TaskListHandler(this,
							taskStatus, loadMode));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TaskItem item = (TaskItem) listView.getItemAtPosition(position);

			// header rows carry no task item
			if (item != null) {
				Intent i = new Intent(getActivity(), TaskDetail.class);
				i.putExtra("taskId", item.taskId);
				i.putExtra("title", item.title);
				// Server times are in seconds; multiplying by 1000 gives milliseconds for
				// DateUtil, e.g. 1500000000 becomes 1500000000000. A non-numeric value throws
				// NumberFormatException here.
				i.putExtra("updateTime", DateUtil.formatDateTime(Long
						.parseLong(item.updateTime) * 1000L));
				i.putExtra("lastFeedback", item.lastFeedback);
				i.putExtra("progress", item.progress);
				i.putExtra("createUser", item.createUser);
				i.putExtra("degree", item.degree);
				i.putExtra("chargerId", item.charger);
				i.putExtra("chargerName", item.chargerName);
				i.putExtra("deadline", DateUtil.formatDeadline(String
						.valueOf(Long.parseLong(item.deadline) * 1000L)));
				i.putExtra("taskKind", "1");
				// Sends the tab's status code (1 to 3, or -1) under the key taskStatue.
				i.putExtra("taskStatue", this.getTaskStatus());
				startActivity(i);
			}
		}

		// Maps the tab title to the task status sent to the server; -1 if unknown.
		private int getTaskStatus() {
			int status = -1;

			if (!TextUtils.isEmpty(title)) {
				if (title.equals(TAB_TITLES[0])) {
					status = 1;
				} else if (title.equals(TAB_TITLES[1])) {
					status = 2;
				} else if (title.equals(TAB_TITLES[2])) {
					status = 3;
				}
			}

			return status;
		}

		/**
		 * Adds a search box as the list's header row and starts a fresh search when the keyboard's
		 * search action fires.
		 */
		private void setupHeader(LayoutInflater inflater,
				PullListView aListView) {
			View view = inflater.inflate(
					R.layout.oa_view_cost_listview_header_searching, null);
			searchInput = (EditText) view
					.findViewById(R.id.listview_header_editText_searching);
			aListView.addHeaderView(view);

			searchInput
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							String name = v.getText().toString();

							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								int taskStatus = getTaskStatus();

								// A search reloads from offset 0 in refresh mode, which also
								// stores the text as the active search. On the third tab (status
								// 3) or with an unknown title, nothing is loaded.
								switch (taskStatus) {
								case 1:
									loadTasks(0, name, 1, MODE_REFRESH);
									break;
								case 2:
									loadTasks(0, name, 2, MODE_REFRESH);
									break;
								default:
									break;
								}
							}

							// Returning false leaves the action unconsumed, so the editor's
							// default handling still runs.
							return false;
						}
					});
		}

		/**
		 * Handler for one list request. It reaches the fragment through getFragment() from its
		 * base class and keeps the status and mode captured when the request was sent.
		 */
		private static class TaskListHandler extends
				HttpResponseHandlerFragment<TaskListFragment> {
			private final int taskStatus;
			private final int loadMode;

			public TaskListHandler(TaskListFragment t, int taskStatus,
					int loadMode) {
				super(t);
				this.taskStatus = taskStatus;
				this.loadMode = loadMode;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				// ignore responses for a status the fragment no longer shows
				if (taskStatus != getFragment().getTaskStatus()) {
					return;
				}

				TaskListWrapper taskList = JsonUtil.fromJson(new String(
						responseBody), TaskListWrapper.class);

				// A body that does not parse gives null and a failure toast, and the rows shown
				// stay as they were.
				if (taskList == null) {
					ToastUtils.show("加载失败");
				} else if (taskList.extendObject == null) {
					setLoadMoreEnabled(false);

					if (loadMode == MODE_REFRESH) {
						ArrayList<TaskItem> taskItems = new ArrayList<TaskItem>();
						updateList(taskItems, taskStatus, loadMode);
					}
				} else if (taskList.extendObject.size() <= 0) {
					setLoadMoreEnabled(false);

					if (loadMode == MODE_REFRESH) {
						ArrayList<TaskItem> taskItems = new ArrayList<TaskItem>();
						updateList(taskItems, taskStatus, loadMode);
					}
				} else {
					// A full page of 10 may have more rows behind it, so load-more stays on. A
					// page of 7 means this was the last page.
					if (taskList.extendObject.size() < PAGE_SIZE) {
						setLoadMoreEnabled(false);
					} else {
						setLoadMoreEnabled(true);
					}

					// extendObject must be an ArrayList at runtime for this cast to pass.
					updateList((ArrayList<TaskItem>) taskList.extendObject,
							taskStatus, loadMode);
				}
			}

			private void setLoadMoreEnabled(boolean b) {
				getFragment().listView.setPullLoadEnable(b);
			}

			private void updateList(ArrayList<TaskItem> taskItems,
					int taskStatus, int loadMode) {
				// A refresh replaces the adapter's list in place and a load-more appends to it;
				// any other mode value leaves the list unchanged.
				if (loadMode == MODE_REFRESH) {
					getFragment().adapter.tasks.clear();
					getFragment().adapter.tasks.addAll(taskItems);
					getFragment().adapter.notifyDataSetChanged();
				} else if (loadMode == MODE_LOAD_MORE) {
					getFragment().adapter.tasks.addAll(taskItems);
					getFragment().adapter.notifyDataSetChanged();
				}
			}

			private ArrayList<HashMap<String, Object>> toItemMaps(
					TaskListWrapper taskList) {
				ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

				for (TaskItem taskItem : taskList.extendObject) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("taskId", Integer.parseInt(taskItem.taskId));
					map.put("title", taskItem.title);
					map.put("updateTime", DateUtil.formatDateTime(Long
							.parseLong(taskItem.updateTime) * 1000L));
					map.put("lastFeedback", taskItem.lastFeedback);
					map.put("progress", taskItem.progress);
					map.put("degree", taskItem.degree);
					map.put("createUser", taskItem.createUser);
					map.put("chargerName", taskItem.chargerName);
					map.put("deadline", DateUtil.formatDeadline(String
							.valueOf(Long.parseLong(taskItem.deadline) * 1000L)));
					map.put("progressFlag", DateUtil
							.getProgressFlag(String.valueOf(Long
									.parseLong(taskItem.deadline) * 1000L)));
					items.add(map);
				}

				return items;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}

			/**
			 * When the request ends, clears the search box and stops both pull animations.
			 * activeSearchKey is left as it is, so later pages still use the last search.
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				getFragment().searchInput.setText("");
				updateRefreshTime();
			}

			@SuppressLint("SimpleDateFormat")
			private void updateRefreshTime() {
				// Month and day plus 24-hour time to the second, shown as the last refresh time in
				// the pull header.
				String time = new SimpleDateFormat("MM月dd日 HH:mm:ss")
						.format(new Date(System.currentTimeMillis()));
				getFragment().listView.stopRefresh();
				getFragment().listView.stopLoadMore();
				getFragment().listView.setRefreshTime(time);
			}
		}
	}

	/**
	 * Non-static inner class. Each page's fragment is built from the page title, so the title
	 * alone decides which status that tab loads.
	 */
	public class TaskPagerAdapter extends TitledFragmentPagerAdapter {
		public TaskPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}

		@Override
		public Fragment createFragment(int position) {
			return TaskListFragment.newInstance((String) getPageTitle(position));
		}

	}
}
