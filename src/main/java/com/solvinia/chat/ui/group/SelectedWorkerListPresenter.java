/*
 * When the fragment is a WorkerIdPickFragment, narrows the worker list to the ids the user has
 * picked. Otherwise it falls back to WorkerListPresenter's query.
 */
package com.solvinia.chat.ui.group;

import android.support.v4.content.CursorLoader;

import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.WorkerIdPickFragment;

import java.util.List;

public class SelectedWorkerListPresenter extends WorkerListPresenter {

    @Override
    protected CursorLoader createWorkerLoader() {
        CursorLoader loader = null;
        if (getFragment() instanceof WorkerIdPickFragment) {
            List<Long> selectedIds = ((WorkerIdPickFragment)getFragment()).getSelectedWorkerIds();
            // Ids are converted to strings for the selection arguments, one placeholder per id.
            // The rows keep the parent's order, with "#" pinyin last.
            String[] ids = new String[selectedIds.size()];
            CollectionUtils.toStringList(selectedIds).toArray(ids);
            loader = new CursorLoader(getContext(), ChatUris.WORKER_USER_URI, null, "_id in ("
                    + BeanDao.makePlaceholders(selectedIds.size()) + ")", ids,
                    "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
        } else {
            loader = super.createWorkerLoader();
        }
        return loader;
    }
}
