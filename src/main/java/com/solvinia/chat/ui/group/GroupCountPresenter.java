/*
 * Counts the locally stored groups and passes the number to its WorkersPickFragment for the title.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.WorkersPickFragment;
import com.huhoochat.R;

import java.util.List;

public class GroupCountPresenter extends LoaderController<WorkersPickFragment> {

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Only the number of rows is used, not their content.
        initLoader(R.id.id_loader_groups_forward, null, groupCountLoader);
    }

    private LoaderManager.LoaderCallbacks<Cursor> groupCountLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection or selection, so the count covers every stored group.
            return new CursorLoader(getContext(), ChatUris.GROUPS_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<Group> list = BaseBeanDB.readListFromCursor(data, new Group());
            int s = 0;
            // A null list from readListFromCursor counts as zero groups, so the title is still
            // updated.
            if (list != null) {
                s = list.size();
            }

            getFragment().updateGroupTitle(s);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
}
