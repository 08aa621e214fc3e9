/*
 * Starts one cursor loader for the workers of the view's corp whose _parent_dep_ids is 0, ordered
 * by pinyin. The corp id is read from the view when the loader is created. Each finished load
 * turns the cursor rows into Worker beans.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.chat.bean.corp.Worker;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.android.ui.controller.LoaderController;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class WorkerListFragment extends LoaderController<com.solvinia.chat.ui.fragment.CorpWorkerListFragment> {

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initLoader(R.id.id_root_worker_list, null, new WorkerLoaderCallbacks());
	}
	
	private class WorkerLoaderCallbacks implements LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The sort puts rows whose _pinyin is '#' after all other rows, then orders each part
			// by _pinyin ascending.
			return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI,
					null, "_corp_id=? AND _parent_dep_ids=0", new String[]{String.valueOf(getFragment().getCorp().getCorpId())}, "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Worker> workers = new ArrayList<Worker>();
			// A fresh list is built on each load, reading the cursor row by row with moveToNext.
			while (data.moveToNext()) {
				workers.add((Worker) new Worker().readFromCursor(data));
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	}
}
