package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.hb.views.PinnedSectionListView;

/**
 * Stand-in for the Android pull-to-refresh library: pull-to-refresh around a
 * PinnedSectionListView, whose section headers stay pinned at the top.
 */
public class PullToRefreshSectionListView extends PullToRefreshBase<PinnedSectionListView> {

    public PullToRefreshSectionListView(Context context) {
        super(context);
    }

    public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context) {
        return new PinnedSectionListView(context);
    }
}
