/*
 * Shows a pull list from the oa_frag_approve_list layout: setUpView finds the list, makes this
 * fragment both its pull listener and its item click listener, and turns pull-to-refresh on while
 * keeping load-more off.
 */
package com.solvinia.oa.approve.activity;

import android.view.View;
import android.widget.AdapterView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.huhoochat.R;

public class ApproveListFragment extends ControlFragment implements AdapterView.OnItemClickListener, PullListView.PullListListener {
    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_approve_list;
    }

    private PullListView pullListView;

    @Override
    protected void setUpView(View rootView) {
        // pullListView is assigned only here, so it stays null until setUpView has run.
        pullListView = (PullListView) rootView.findViewById(R.id.brief_listview);
        pullListView.setPullListListener(this);
        pullListView.setRefreshEnabled(true);
        pullListView.setLoadMoreEnabled(false);

        pullListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
