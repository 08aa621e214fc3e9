/*
 * Feeds WorkersFragment a pinyin-ordered, sectioned worker list from the local worker-user table
 * through one cursor loader. The loader callbacks ask createWorkerLoader for the query and
 * parseWorkers to turn the cursor into beans and push them to the fragment. After each load,
 * workers missing a profile are sent to UserInfoProcessor to be fetched. Subclasses change when
 * the loader starts, the query and the parsing by overriding initWorkerLoader, createWorkerLoader
 * and parseWorkers.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.WorkersFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkerListPresenter extends LoaderController<WorkersFragment> {

    /**
     * Protected so subclasses can restart the same callbacks under the same loader id, as the
     * search subclass does.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> workerInfoLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return createWorkerLoader();
        };

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<WorkerInfo> workers = parseWorkers(data);
            List<Long> userIds = new ArrayList<Long>();
            for (WorkerInfo worker : workers) {
                // Only workers flagged as lacking user info and having a non-zero user id are
                // collected. The batch is sent once per load, and nothing is sent when none
                // qualify.
                if (worker.isNoUserInfo() && worker.getUserId() != 0) {
                    userIds.add(worker.getUserId());
                }
            }
            if (!userIds.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(
                        UserInfoProcessor.class).getUserInfos(userIds, null);
            }
        };

        public void onLoaderReset(Loader<Cursor> loader) {
        };

    };

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The loader starts on every restore; subclasses override initWorkerLoader to change
        // this.
        initWorkerLoader();
    }

    protected void initWorkerLoader() {
        initLoader(R.id.id_loader_worker_info, null, workerInfoLoader);
    }

    protected CursorLoader createWorkerLoader() {
        // A non-zero corp id takes precedence over the worker id list. With corp 0 and two worker
        // ids, makePlaceholders supplies the placeholders and both ids are bound; a null list
        // loads every worker.
        if (getFragment().getCorpId() != 0) {
            return new CursorLoader(getContext(),
                    ChatUris.WORKER_USER_URI, null, "_corp_id=?",
                    new String[] { String.valueOf(getFragment().getCorpId()) },
                    "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
        } else {
            if (getFragment().getWorkerIds() != null) {
                String[] ids = new String[getFragment().getWorkerIds().size()];
                getFragment().getWorkerIds().toArray(ids);

                if (getFragment().getWorkerIds().size() > 0) {
                    return new CursorLoader(getContext(),
                            ChatUris.WORKER_USER_URI, null, "_id in ("
                                    + BeanDao.makePlaceholders(getFragment()
                                            .getWorkerIds().size()) + ")", ids,
                            "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
                } else {
                    // An empty id list selects only id -1.
                    return new CursorLoader(getContext(),
                            ChatUris.WORKER_USER_URI, null, "_id in (-1)", null,
                            "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
                }

            } else {
                return new CursorLoader(getContext(),
                        ChatUris.WORKER_USER_URI, null, null, null,
                        "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
            }
        }
    }

    protected List<WorkerInfo> parseWorkers(Cursor cursor) {
        Map<String, Integer> workerSections = new HashMap<String, Integer>();
        // The reader fills workerSections while it reads. Both go to the fragment together, and
        // the returned list is what onLoadFinished scans for missing profiles.
        List<WorkerInfo> workers = BaseBeanDB.readListSectionFromCursor(cursor,
                new WorkerInfo(), workerSections);

        getFragment().updateWorkers(workers, workerSections);

        return workers;
    }
}
