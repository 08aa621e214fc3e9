/*
 * Shows a searchable pull-to-refresh list of tasks, fetched page by page through
 * TaskApi.getTaskList with the fixed arguments 3 and 1, and opens TaskDetail for a tapped row.
 * onResume, pull-to-refresh and the search box each request the first page and replace the list,
 * while load-more asks for the page starting at the adapter's item count and appends it. Each
 * request gets its own CcTaskResponseHandler carrying the load type; it parses the JSON reply,
 * sets load-more by comparing the page with PAGE_SIZE, and when done stops both list indicators.
 * currentConditions is the state a search shares with the load-more calls that follow it.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.util.JsonUtil;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.TaskItem;
import com.solvinia.oa.task.bean.TaskListWrapper;
import com.solvinia.oa.task.widget.TaskListAdapter;
import com.solvinia.common.config.AppState;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 抄送我的任务
 */
public class CcTaskFragment extends Fragment implements PullListView.PullListListener {

	public static CcTaskFragment newInstance(String title) {
		return new CcTaskFragment();
	}

	public CcTaskFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oa_act_task_cc, null);
		this.inflater = inflater;
		listView = (PullListView) view.findViewById(R.id.app_app_listViews);

		adapter = new TaskListAdapter(new ArrayList<TaskItem>(), getActivity(), 4);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullListListener(this);
		listView.setRefreshTime(DateUtil.getCurrentTime("MM-dd HH:mm:ss"));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search header added in addSearchHeader sits at position 0 and yields null
				// here, so taps on it stop at the null check.
				TaskItem item = (TaskItem) listView.getItemAtPosition(position);
				if (item == null) {
					return;
				}

				Intent intent = new Intent(getActivity(), TaskDetail.class);
				intent.putExtra("taskId", item.taskId);
				intent.putExtra("title", item.title);
				// updateTime and deadline are numeric strings multiplied by 1000 before
				// formatting, so they are read as seconds; a null or non-numeric value makes
				// Long.parseLong throw.
				intent.putExtra("updateTime", DateUtil.formatDateTime(Long.parseLong(item.updateTime) * 1000));
				intent.putExtra("lastFeedback", item.lastFeedback);
				intent.putExtra("progress", item.progress);
				intent.putExtra("createUser", item.createUser);
				intent.putExtra("degree", item.degree);
				intent.putExtra("chargerId", item.charger);
				intent.putExtra("chargerName", item.chargerName);
				intent.putExtra("deadline", DateUtil.formatDate(String.valueOf(Long.parseLong(item.deadline) * 1000)));
				// The detail screen is started without a result request, so nothing here reacts to
				// its outcome.
				intent.putExtra("taskKind", "3");
				intent.putExtra("taskStatue", 0);
				startActivity(intent);
			}

		});
		addSearchHeader();

		return view;
	}

	private PullListView listView;
	View headerView;
	LayoutInflater inflater;

	// load type 2 replaces the list, 1 appends to it
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is refetched from offset 0 with no
		// filter each time, dropping any earlier search.
		loadTasks(0, null, 2);
	}

	EditText searchEditText;

	private void addSearchHeader() {
		headerView = inflater.inflate(R.layout.oa_view_cost_listview_header_searching, null);
		searchEditText = (EditText) headerView.findViewById(R.id.listview_header_editText_searching);

		listView.addHeaderView(headerView);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String searchConditions = v.getText().toString();

				// Only the keyboard's search action starts a query; returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadTasks(0, searchConditions, 2);
				}
				return false;
			}
		});
	}

	public void loadTasks(int startIndex, String conditions, final int loadType) {
		if (loadType == 2) {
			// Only a replacing load records its conditions, so load-more keeps the filter of the
			// last search: after searching "abc", scrolling sends "abc" with offset 10, while a
			// refresh passes null and clears it.
			currentConditions = conditions;
		}
		TaskApi.getTaskList(getActivity(), AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), 3, 1, conditions, startIndex, PAGE_SIZE, "", "", "", new CcTaskResponseHandler(this, loadType));
	}

	TaskListAdapter adapter;

	private String currentConditions;

	private static final int PAGE_SIZE = 10;

	@Override
	public void onRefresh() {
		loadTasks(0, null, 2);
	}

	@Override
	public void onLoadMore() {
		// The adapter's item count is the next offset: after two full pages it holds 20, so the
		// request starts at item 20.
		loadTasks(adapter.getCount(), currentConditions, 1);
	}

	@SuppressLint("SimpleDateFormat")
	private void updateRefreshTime() {
		String refreshTime = new SimpleDateFormat("MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));

		// Both indicators are stopped because this runs the same way whether the request came from
		// a refresh or a load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(refreshTime);
	}

	/**
	 * 自定义实现HttpResopnseHandler
	 */
	private static class CcTaskResponseHandler extends HttpResponseHandlerFragment<CcTaskFragment> {

		private final int loadType;

		public CcTaskResponseHandler(CcTaskFragment object, int loadType) {
			super(object);
			this.loadType = loadType;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			super.onSuccess(statusCode, headers, responseBytes);

			// The box empties on every successful reply, including the search's own result, while
			// currentConditions still holds the query for later pages.
			getFragment().searchEditText.setText("");

			TaskListWrapper wrapper = JsonUtil.fromJson(new String(responseBytes), TaskListWrapper.class);
			// An unparseable reply only shows a toast and leaves the list and the load-more state
			// as they were.
			if (wrapper == null) {
				ToastUtils.show("加载失败");
				return;
			} else {
				// 如果extendObject为null
				if (wrapper.extendObject == null) {
					// A missing list is handled like an empty page: no further pages, and a
					// replacing load shows an empty list.
					getFragment().listView.setPullLoadEnable(false);

					if (loadType == 2) {
						getFragment().adapter.setTasks(new ArrayList<TaskItem>());
					}
				} else if (wrapper.extendObject.size() <= 0) {
					// An empty page turns load-more off, and a replacing load clears the list.
					getFragment().listView.setPullLoadEnable(false);
					if (loadType == 2) {
						getFragment().adapter.setTasks(new ArrayList<TaskItem>());
					}
				} else {
					// A short page means nothing more to fetch: 7 items against PAGE_SIZE 10 turns
					// load-more off, while exactly 10 keeps it on even if the next page comes back
					// empty.
					if (wrapper.extendObject.size() < PAGE_SIZE) {
						getFragment().listView.setPullLoadEnable(false);
					} else {
						// 返回的数据不小于PAGE_SIZE，则认为还有更多数据要加载
						getFragment().listView.setPullLoadEnable(true);
					}

					// The cast needs the parsed list to be an ArrayList at runtime; a load type
					// other than 1 or 2 changes nothing.
					ArrayList<TaskItem> tasks = (ArrayList<TaskItem>) wrapper.extendObject;
					if (loadType == 2) {
						getFragment().adapter.setTasks(tasks);
					} else if (loadType == 1) {
						getFragment().adapter.addTasks(tasks);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			super.onFailure(statusCode, headers, errorResponse, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The pull indicators are stopped and the timestamp renewed here rather than in
			// onSuccess, so this also happens after a reply that failed to parse.
			getFragment().updateRefreshTime();
		}
	}
}
