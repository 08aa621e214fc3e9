/*
 * Loads every stored group once state is restored and passes the list to its
 * SearchableGroupFragment.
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
import com.solvinia.chat.ui.fragment.SearchableGroupFragment;
import com.huhoochat.R;

import java.util.List;

public class ForwardGroupListPresenter extends LoaderController<SearchableGroupFragment> {

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The only loader here; it starts on restore, after the base class restore has run.
        initLoader(R.id.id_loader_groups, null, groupLoader);
    }

    private LoaderManager.LoaderCallbacks<Cursor> groupLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ChatUris.GROUPS_URI, null,
                    null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The group table is read with no selection and no sort order, so groups reach the
            // fragment in provider order.
            List<Group> groups = BaseBeanDB.readListFromCursor(data, new Group());
            getFragment().setGroups(groups);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

}
