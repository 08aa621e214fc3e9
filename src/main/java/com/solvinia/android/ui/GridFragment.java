/*
 * Adapter fragment that inflates the grid layout and binds its adapter to the
 * ExpandableHeightGridView with the grid_view id.
 */
package com.solvinia.android.ui;

import android.widget.BaseAdapter;

import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.view.ExpandableHeightGridView;

/**
 * 网格控件Fragment
 */
public abstract class GridFragment<A extends BaseAdapter> extends AdapterFragment<A, ExpandableHeightGridView> {

    @Override
    protected int getInflateLayout() {
        return AppResourceIds.Layout.fragment_grid;
    }

    @Override
    protected int getAdapterViewId() {
        return AppResourceIds.Id.grid_view;
    }

}
