/*
 * Lets the user check workers in a list and hands them back to the calling activity. Confirm puts
 * the checked WorkerInfo objects into the activity result and finishes the activity. The mode
 * given to setChoiceMode reaches the list only when configureListView runs.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.huhoochat.R;

import java.util.ArrayList;

public class WorkerPickFragment2 extends WorkersFragment {

    /**
     * Default 0 is CHOICE_MODE_NONE, for which getCheckedItemPositions returns null, so confirm
     * then yields RESULT_CANCELED.
     */
    private int choiceMode;

    @Override
    protected BaseAdapter adaptListView(AdapterView view) {
        return configureListView((ListView) view);
    }

    @Override
    protected void setUpTitleBar(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.id_title);
        titleView.setText(R.string.pick_workers);

        View rightView = view.findViewById(R.id.id_confirm);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SparseBooleanArray array = ((ListView) getAdapterView()).getCheckedItemPositions();
                ArrayList<WorkerInfo> workers = new ArrayList<WorkerInfo>();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        if (array.valueAt(i)) {
                            // Items are read by list position from the adapter the ListView itself
                            // holds.
                            workers.add(((WorkerInfo) ((ListView) getAdapterView()).getAdapter().getItem(array.keyAt(i))));
                        }
                    }
                }

                // No checked worker gives RESULT_CANCELED with no data; otherwise the result is
                // RESULT_OK with the list under the extra key "worker_info_list".
                if (workers.isEmpty()) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("worker_info_list", workers);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }

                // Runs on both branches, so confirm always closes the screen.
                getActivity().finish();
            }

        });

    }

    @Override
    protected ArrayAdapter<WorkerInfo> configureListView(ListView listView) {
        listView.setChoiceMode(choiceMode);
        ((PinnedSectionListView) listView).setShadowVisible(false);

        return super.configureListView(listView);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_workers_pick;
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    @Override
    protected ArrayAdapter<WorkerInfo> createAdapter() {
        return new WorkerPickAdapter2(getActivity());
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

}
