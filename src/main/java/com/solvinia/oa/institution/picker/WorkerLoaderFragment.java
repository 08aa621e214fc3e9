/*
 * Loader controller for WorkerListFragment. When state is restored it starts a CursorLoader over
 * the worker URI. Each finished load filters rows to the fragment's worker ids, builds sections,
 * and pushes them to the fragment. It then requests profiles for workers that still lack user
 * info, and this whole path runs again on every reload.
 */
package com.solvinia.oa.institution.picker;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkerLoaderFragment extends LoaderController<WorkerListFragment>
{

	protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
	{
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			// Rows whose _pinyin is '#' sort last and the rest ascend by pinyin, e.g. 'c', '#',
			// 'a' become 'a', 'c', '#'.
			return new CursorLoader(getContext(),
					ChatUris.WORKER_USER_URI, null, null, null,
					"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			List<WorkerInfo> workers = loadWorkers(data);

			// fetch the user infos that are still missing
			List<Long> userIds = new ArrayList<Long>();
			for (WorkerInfo worker : workers)
			{
				// Rows with user id 0 are left out of the request.
				if (worker.isNoUserInfo() && worker.getUserId() != 0)
				{
					userIds.add(worker.getUserId());
				}
			}
			if (!userIds.isEmpty())
			{
				// A null handler is passed, so nothing in this class receives the reply to this
				// request.
				ProcessorRegistry.getOrCreateProcessor(
						UserInfoProcessor.class).getUserInfos(userIds, null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
		}
	};

	@Override
	public void onRestoreState(Bundle state)
	{
		super.onRestoreState(state);
		initLoader(R.id.id_loader_worker_info, null, loaderCallbacks);
	}

	protected List<WorkerInfo> loadWorkers(Cursor data)
	{
		List<WorkerInfo> allWorkers = WorkerInfo
				.readListFromCursor(data, new WorkerInfo());
		List<Long> ids = getFragment().getWorkerIds();
		{
			// keep only the workers whose id is in the list
			List<WorkerInfo> selectWs = new ArrayList<WorkerInfo>();
			for (WorkerInfo workerInfo : allWorkers)
			{
				boolean isExist = false;
				// Linear scan per worker, so the cost grows with workers times ids; an empty id
				// list keeps nothing.
				for (Long id : ids)
				{
					if (workerInfo.getWorkerid() == id.longValue())
					{
						isExist = true;
						break;
					}
				}
				if (isExist)
				{
					selectWs.add(workerInfo);
				}
			}
			allWorkers = selectWs;
		}

		Map<String, Integer> section = new HashMap<String, Integer>();
		// Besides returning the ordered rows, this fills section with each letter's first
		// position, which goes to updateWorkers.
		List<WorkerInfo> workers = BaseBeanDB
				.readListSectionFromList(allWorkers, new WorkerInfo(), section);

		// The fragment is updated here inside loadWorkers, before onLoadFinished sends the
		// missing-info request.
		getFragment().updateWorkers(workers, section);

		return workers;
	}
}
