/*
 * Cost list page that inflates oa_frag_cost_list and takes PullListView refresh and load-more
 * callbacks; its view setup and both callbacks have empty bodies. CostControlFragment creates one
 * instance for each tab.
 */
package com.solvinia.oa.cost.fragment;

import android.view.View;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.huhoochat.R;

/**
 * 
 * Description:花费列表页
 * 
 */

public class CostListFragment extends ControlFragment implements PullListView.PullListListener {

    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_cost_list;
    }

    @Override
    protected void setUpView(View sourceView) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

}
