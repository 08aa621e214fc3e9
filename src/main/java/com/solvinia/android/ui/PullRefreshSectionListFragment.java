/*
 * Section list fragment whose inner list is a PinnedSectionListView wrapped in a pull-to-refresh
 * view. setUpView looks up the wrapper, wires the pull-down and last-item callbacks, and then lets
 * the base class attach the adapter to the inner list. Subclasses choose through
 * shouldDeferRefresh whether a pull-down completes immediately or stays open until
 * completeRefresh. They fetch further items in onLoadMore.
 */
package com.solvinia.android.ui;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSectionListView;
import com.hb.views.PinnedSectionListView;
import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.util.AppContextHolder;

/**
 * 分组列表下拉刷新 Fragment
 */
public abstract class PullRefreshSectionListFragment<A extends BaseAdapter> extends PlainListFragment {

    private PullToRefreshSectionListView sectionListView;

    @Override
    protected AdapterView findAdapterView(View view) {
        // Gives the base class the PinnedSectionListView inside the wrapper, so the adapter and
        // divider apply to that inner list.
        return findListView(view);
    }

    @Override
    protected int getInflateLayout() {
        return AppResourceIds.Layout.fragment_pull_refresh_section_list;
    }

    @Override
    protected int getAdapterViewId() {
        return AppResourceIds.Id.list_view;
    }

    @Override
    protected void setUpView(View view) {
        // Must run before super.setUpView, which reaches this field through findAdapterView;
        // otherwise findListView returns null and no adapter is bound.
        sectionListView = (PullToRefreshSectionListView) view.findViewById(getAdapterViewId());
        sectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedSectionListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
                // The last-updated label is set to the current date and time in abbreviated form.
                String subLabel = DateUtils.formatDateTime(AppContextHolder.getContext(), 
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(subLabel);
                // A deferring subclass must call completeRefresh later, or the refresh indicator
                // stays shown.
                if ( !shouldDeferRefresh() ) {
                    refreshView.onRefreshComplete();
                }
            }
            
            // Pull-up does nothing; loading more is driven by the last-item listener.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
                
            }
            
        });
        
        sectionListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadMore();
            }
        });
        
        super.setUpView(view);
    }
    
    protected abstract boolean shouldDeferRefresh();
    
    protected ListView findListView(View view) {
        return sectionListView != null ? sectionListView.getRefreshableView() : null;
    }
    
    public void completeRefresh( ) {
        if ( sectionListView != null ) {
            sectionListView.onRefreshComplete();
        }
    }
    
    protected abstract void onLoadMore();
    
}
