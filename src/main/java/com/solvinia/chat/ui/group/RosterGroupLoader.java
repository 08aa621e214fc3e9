/*
 * Loads all roster groups from the chat content provider with a CursorLoader and hands them to the
 * RosterConfirmFragment as a list of RosterGroup beans.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.bean.RosterGroup;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.RosterConfirmFragment;
import com.huhoochat.R;

import java.util.List;

public class RosterGroupLoader extends LoaderController<RosterConfirmFragment>{

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// With a fixed id, LoaderManager reuses an existing loader instead of creating a new one.
		initLoader(R.id.id_loader_rosters_group, null, loaderCallbacks);
		
	}

	private LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Null projection, selection and sort order ask for all columns and rows in the
			// provider's default order.
			return new CursorLoader(getContext(), ChatUris.ROSTERS_GROUP_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<RosterGroup> fl = BaseBeanDB.readListFromCursor(data, new RosterGroup());
			getFragment().setGroups(fl);
		}

		// Nothing is cleared on reset, so the fragment keeps its last list.
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
}
