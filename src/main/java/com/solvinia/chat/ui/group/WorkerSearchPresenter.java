/*
 * Searches workers by name, pinyin or department, within the current corp or across all corps when
 * the corp id is 0. Nothing loads on restore. Each search call stores a LIKE pattern and restarts
 * the inherited loader, whose createWorkerLoader first queries matching departments and widens the
 * worker filter with one GLOB term per department id. Results go to the fragment as a flat list
 * with no section map.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.provider.ChatUris;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkerSearchPresenter extends WorkerListPresenter {

    private String searchPattern;

    @Override
    protected void initWorkerLoader() {
    }

    public void search(String pattern) {
        // Example: "li" becomes "%li%". Empty or null input becomes "", which LIKE matches only
        // against empty values.
        searchPattern = TextUtils.isEmpty(pattern) ? "" : "%" + pattern + "%";
        // restartLoader drops the previous loader so the new pattern takes effect; initLoader
        // would keep the old results.
        this.restartLoader(R.id.id_loader_worker_info, null, workerInfoLoader);
    }
    
    private List<Long> queryMatchingDeptIds() {
        // Null only when the query yields no cursor; an empty list when no department matches.
        List<Long> ids = null;
        Cursor cursor;
        if (getFragment().getCorpId() != 0) {
            cursor = AppContextHolder.getDatabase().query(ChatUris.DEPTS_URI,
                    new String[] { "_id" }, "_corp_id =? AND ( _depart_name like ? OR _d_pinyin like ? )",
                    new String[]{String.valueOf(getFragment().getCorpId()), searchPattern, searchPattern}, null);
        } else {
            cursor = AppContextHolder.getDatabase().query(ChatUris.DEPTS_URI,
                    new String[] { "_id" }, "_depart_name like ? OR _d_pinyin like ?", new String[]{searchPattern, searchPattern}, null);
        }
        if (cursor != null) {
            ids = new ArrayList<Long>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    private String buildDeptClause() {
        // Each matching department adds one OR term, so ids 12 and 30 give two GLOB terms. The
        // clause is null when none match, and the worker query then searches by name and pinyin
        // alone.
        List<Long> ids = queryMatchingDeptIds();
        String deptClause = null;
        if (ids != null && !ids.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Long id : ids) {
                // Ids are formatted into the SQL text, not bound. Id 12 gives GLOB '*,12,*' on the
                // comma-wrapped parent list, so only a whole entry of the list matches.
                sb.append(String.format(" OR (',' || _parent_dep_ids || ',') GLOB '*,%d,*'", id));
            }
            deptClause = sb.toString();
        }
        return deptClause;
    }
    
    @Override
    protected CursorLoader createWorkerLoader() {
        String deptClause = buildDeptClause();
        if (getFragment().getCorpId() != 0) {
            if (deptClause != null) {
                // The department terms sit inside the parentheses, so the corp filter also applies
                // to workers found through their department.
                return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI, null,
                        "_corp_id=? AND (_name like ? OR _pinyin like ? " + deptClause + ")", new String[] {String.valueOf(getFragment().getCorpId()), searchPattern, searchPattern },
                        "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
            } else {
                return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI, null,
                        "_corp_id=? AND (_name like ? OR _pinyin like ? )", new String[] {String.valueOf(getFragment().getCorpId()), searchPattern, searchPattern },
                        "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
            }
        } else {
            if (deptClause != null) {
                // Without a corp filter, the whole selection is a chain of ORs, so no grouping is
                // needed.
                return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI, null,
                        "_name like ? OR _pinyin like ? " + deptClause, new String[] {searchPattern, searchPattern },
                        "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
            } else {
                return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI,
                        null, "_name like ? OR _pinyin like ? ", new String[] {
                                searchPattern, searchPattern },
                        "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");

            }
        }
    }

    @Override
    protected List<WorkerInfo> parseWorkers(Cursor cursor) {
        // Unlike the parent, rows are read without sections, and null is passed in place of the
        // section map.
        List<WorkerInfo> workers = BaseBeanDB.readListFromCursor(cursor,
                new WorkerInfo());

        getFragment().updateWorkers(workers, (Map<String, Integer>)null);

        return workers;
    }
}
