/*
 * Backs a pinned-section list of workers. Items with section type 1 are header rows drawn with the
 * section layout; other items are worker rows. setWorkers keeps a copy in allWorkers as the filter
 * source and fills the displayed list. WorkerFilter matches the constraint against each worker's
 * full name joined with its pinyin name. publishResults then replaces the displayed list: it
 * restores everything when the constraint is empty and calls the OnEmptyListener when nothing
 * matches.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class WorkerPickAdapter2 extends ArrayAdapter<WorkerInfo> implements PinnedSectionListView.PinnedSectionListAdapter {

    private OnEmptyListener emptyListener;
    private WorkerFilter workerFilter = new WorkerFilter();
    /**
     * Volatile because performFiltering reads it on the filter's worker thread while setWorkers
     * swaps in a new list. The list is replaced rather than changed, so a running filter keeps its
     * old list.
     */
    private volatile List<WorkerInfo> allWorkers = new ArrayList<WorkerInfo>();

    private class WorkerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must not be null, since toString is called on it directly.
            String constraintStr = constraint.toString();
            FilterResults results = new FilterResults();
            List<WorkerInfo> filterList = new ArrayList<WorkerInfo>();
            if (!TextUtils.isEmpty(constraintStr)) {
                List<WorkerInfo> source = allWorkers;
                for (int i = 0; i < source.size(); i++) {
                    WorkerInfo worker = source.get(i);
                    // section headers (type 1) are never matched
                    if (worker.getSectionType() != 1) {
                        // Matching is a case-sensitive substring test on the joined text, so it
                        // can span both parts: for fullname "ab" and pinyin "cd" the source is
                        // "abcd", and "bc" matches.
                        String constraintSource = worker.getFullname()
                                + worker.getNamePinying();
                        if (constraintSource.contains(constraintStr)) {
                            filterList.add(worker);
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // Null values mark "no filter"; publishResults checks values, not this count.
                results.values = null;
                results.count = -1;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            if (results.values == null) {
                clear();
                addAll(allWorkers);
            } else {
                clear();
                // Header rows are skipped while filtering, so a match shows only worker rows, and
                // no match leaves the list empty.
                if (((List<WorkerInfo>) (results.values)).size() == 0) {
                    if (emptyListener != null) {
                        emptyListener.onEmpty();
                    }
                } else {
                    addAll((List<WorkerInfo>) results.values);
                }
            }
            notifyDataSetChanged();
        }
    }

    public WorkerPickAdapter2(Context context) {
        // The resource id is -1 because getView inflates its own layouts and never uses
        // ArrayAdapter's default views.
        super(context, -1);
    }

    protected int getItemLayoutId() {
        return R.layout.chat_view_list_item_worker_pick;
    }

    protected View createItemView() {
        return LayoutInflater.from(getContext()).inflate(getItemLayoutId(),
                null);
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a worker row and type 1 a header. getItemViewType returns the section type
        // directly, so every section type must be 0 or 1 to stay below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any failure, such as a position out of range, falls back to type 0.
        try {
            return getItem(position).getSectionType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkerInfo workerInfo = getItem(position);

        // ListView recycles views per view type, so a convertView here already has the layout for
        // this row kind.
        if (isItemViewTypePinned(workerInfo.getSectionType())) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.common_view_list_section, null);
            }

            TextView idName = (TextView) convertView
                    .findViewById(R.id.id_name);
            idName.setText(workerInfo.getSectionText());
        } else {
            if (convertView == null) {
                convertView = createItemView();
            }
            LoadableUserAvatar idAvatar = (LoadableUserAvatar) convertView
                    .findViewById(R.id.id_avatar);
            TextView idName = (TextView) convertView
                    .findViewById(R.id.id_name);
            TextView idDepart = (TextView) convertView
                    .findViewById(R.id.id_depart);

            // Null fields are reset to blank because a recycled row may still show the values of
            // another worker.
            if (workerInfo.getUserAvatar() != null) {
                idAvatar.setSource(workerInfo.getUserAvatar());
            } else {
                idAvatar.setSource((String) null);
            }

            if (workerInfo.getFullname() != null) {
                idName.setText(workerInfo.getFullname());
            } else {
                idName.setText("");
            }

            if (workerInfo.getDeptNames() != null) {
                idDepart.setText(workerInfo.getDeptNames());
            } else {
                idDepart.setText("");
            }

            // The position is stored on both the row and the avatar, so code holding either view
            // can map it back to an adapter item.
            convertView.setTag(R.id.id_position, position);
            idAvatar.setTag(R.id.id_position, position);
        }
        return convertView;
    }

    /**
     * A null list is ignored. The copy keeps later changes to the caller's list out of the filter
     * source, and any active filter is dropped because the full list is shown again.
     */
    public synchronized void setWorkers(List<WorkerInfo> workers) {
        if (workers != null) {
            allWorkers = new ArrayList<WorkerInfo>(workers);
            clear();
            for (WorkerInfo worker : workers) {
                add(worker);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows, type 1, are pinned; these are the same rows that getView draws with
        // the section layout.
        return viewType == 1;
    }

    @Override
    public Filter getFilter() {
        return workerFilter;
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        emptyListener = listener;
    }

    public interface OnEmptyListener {
        public void onEmpty();
    }

}
