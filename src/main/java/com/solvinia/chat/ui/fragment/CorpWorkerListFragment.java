/*
 * Lists a corporation's departments and staff together in one RosterAdapter, with a search header.
 * onCreate starts two loaders on the activity's loader manager. The department loader keeps
 * departments whose parent is not another department of the corp. The worker loader keeps active
 * workers that have no department list, a zero department id, or a department id not found among
 * the corp's departments. initLoader creates a new loader right away and that creation reads corp,
 * so setCorp must be called before onCreate.
 */
package com.solvinia.chat.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.android.util.ArrayUtils;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.corp.Dept;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.group.RosterAdapter;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class CorpWorkerListFragment extends PlainListFragment {

	private Corp corp;

	@Override
	protected BaseAdapter createAdapter(AdapterView adapterView) {
		// Delegates to the ListView overload, which builds a new RosterAdapter on each call.
		return createAdapter((ListView) adapterView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the activity's loader manager is used, a loader already registered under these
		// resource ids is reused rather than recreated.
		getActivity().getSupportLoaderManager().initLoader(R.id.id_root_worker_list, null,
				new WorkerLoaderCallbacks());
		getActivity().getSupportLoaderManager().initLoader(R.id.id_root_dept_list, null,
				new DeptLoaderCallbacks());
	}

	protected RosterAdapter createAdapter(ListView listView) {
		return new RosterAdapter(getActivity());
	}

	public Corp getCorp() {
		return corp;
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
	}

	@Override
	public void initViews() {
		super.initViews();

		View searchingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.oa_view_cost_listview_header_searching, null);

		EditText searchEditText = (EditText) searchingView
				.findViewById(R.id.listview_header_editText_searching);

		// The adapter's filter runs on every text change with the raw text.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((RosterAdapter) getAdapter()).getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		((ListView) getAdapterView()).addHeaderView(searchingView);
	}

	private class DeptLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			List<Dept> depts = DbQueries.getDepts(CorpWorkerListFragment.this.corp.getCorpId());
			List<String> deptIds = new ArrayList<String>();
			for (Dept dept : depts) {
				deptIds.add(String.valueOf(dept.getDeptId()));
			}
			// selectionArgs holds the corp id first, then one id per department, matching the corp
			// placeholder and then the NOT IN list. The placeholder count from makePlaceholdersOr
			// therefore has to line up with these ids.
			String[] deptIdArray = deptIds.toArray(new String[deptIds.size()]);
			String[] selectionArgs = ArrayUtils.merge(
					new String[] { String.valueOf(getCorp().getCorpId()) }, deptIdArray);
			String where = "_corp_id=? AND (_parent_dep_id NOT IN ("
					+ BeanDao.makePlaceholdersOr(depts.size(), "-1") + "))";
			// The CASE key sorts '#' entries after all others, then by pinyin. For example, "B",
			// "#", "A" become A, B, #.
			return new CursorLoader(getActivity(), ChatUris.DEPTS_URI, null,
					where,
					selectionArgs,
					"case when _d_pinyin = '#' then 1 else 0 end, _d_pinyin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader,
				Cursor cursor) {
			List<Dept> depts = new ArrayList<Dept>();
			// Rewinds first, because a loader can deliver a cursor whose position was already
			// moved.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				depts.add((Dept) new Dept().readFromCursor(cursor));
			}
			if (depts != null) {
				((RosterAdapter) getAdapter()).setDepts(depts);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

	private class WorkerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getActivity(), ChatUris.WORKER_USER_URI, null,
					"_corp_id=?",
					new String[] { String.valueOf(getCorp().getCorpId()) },
					"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader,
				Cursor cursor) {
			List<WorkerInfo> workers = new ArrayList<WorkerInfo>();
			// The corp's department ids are read again on every delivery, so each worker is tested
			// against the current set.
			List<Dept> depts = DbQueries.getDepts(CorpWorkerListFragment.this.corp.getCorpId());
			List<Long> deptIds = new ArrayList<Long>();
			for (Dept dept : depts) {
				deptIds.add(dept.getDeptId());
			}
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				WorkerInfo worker = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);

				// Example with corp departments {5, 7}: a worker in [5] is dropped, [5, 9] is kept
				// because 9 is unknown, [0] is kept, and null is kept.
				boolean found = false;
				List<Long> curDeptIds = worker.getDeptIdList();
				if (curDeptIds == null) {
					found = true;
				} else {
					for (Long curDeptId : curDeptIds) {
						if (curDeptId == 0) {
							found = true;
						}
						if (!deptIds.contains(curDeptId)) {
							found = true;
						}
					}
				}

				if (found) {
					// A kept worker also needs a positive user id and status 1 to be listed.
					if (worker.getUserId() > 0 && worker.getStatus() == 1) {
						workers.add(worker);
					}
				}
			}
			// Request user info for workers that lack it.
			List<Long> userIds = new ArrayList<Long>();
			for (WorkerInfo worker : workers) {
				// Only listed workers flagged as lacking user info are requested, in a single
				// batch.
				if (worker.isNoUserInfo() && worker.getUserId() != 0) {
					userIds.add(worker.getUserId());
				}
			}

			if (!userIds.isEmpty()) {
				UserInfoProcessor processor = ProcessorRegistry
						.getOrCreateProcessor(UserInfoProcessor.class);
				// Passes null as the second argument. This method does not wait for the results
				// and sets the adapter right away.
				processor.getUserInfos(userIds, null);
			}
			if (workers != null) {
				((RosterAdapter) getAdapter()).setWorkers(workers);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}
}
