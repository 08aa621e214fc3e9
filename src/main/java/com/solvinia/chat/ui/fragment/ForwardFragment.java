/*
 * Shows workers in a pickable list and, on confirm, sends the image file at photoPath to the user
 * ids of the checked workers through a MessageSender bound to this fragment. Callers set the
 * choice mode and the photo path. The choice mode reaches the list only when configureListView
 * applies it, so it has to be set before the list is built, while photoPath only needs to be set
 * before confirm is tapped.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.solvinia.chat.ui.group.MessageSender;
import com.huhoochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForwardFragment extends WorkersFragment {

    /**
     * Applied to the ListView in configureListView. Left at 0 it equals ListView.CHOICE_MODE_NONE,
     * for which getCheckedItemPositions returns null, and confirm then finds no workers.
     */
    private int choiceMode;
    private MessageSender controller;
    private String photoPath;

    @Override
    protected BaseAdapter adaptListView(AdapterView view) {
        return configureListView((ListView) view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new MessageSender();
        controller.setFragment(this);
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
                // Keys are list positions and values say whether that position is checked now.
                // Positions that were checked and then unchecked can remain as false entries,
                // hence the valueAt test. For entries {1:true, 4:false, 6:true}, the workers at
                // positions 1 and 6 are collected.
                SparseBooleanArray array = ((ListView) getAdapterView()).getCheckedItemPositions();
                ArrayList<WorkerInfo> workers = new ArrayList<WorkerInfo>();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        if (array.valueAt(i)) {
                            workers.add(((ArrayAdapter<WorkerInfo>) getAdapter()).getItem(array
                                    .keyAt(i)));
                        }
                    }
                }

                // Sends when at least one worker is checked; an empty selection shows a toast
                // instead.
                if (!workers.isEmpty()) {

                    List<Long> workerIdList = new ArrayList<Long>();

                    for (WorkerInfo worker : workers) {
                        workerIdList.add(worker.getUserId());
                    }

                    // A null or empty path means there is no image to send, so only a toast is
                    // shown and nothing is sent.
                    if(!TextUtils.isEmpty(photoPath))
                        controller.sendImages(workerIdList, new File(photoPath));
                    else{
                        showShortToast("请重新拍照");
                    }
                } else {
                    showShortToast("请选择分享对象");
                }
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

    /**
     * Takes effect only if called before the list view is configured.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
