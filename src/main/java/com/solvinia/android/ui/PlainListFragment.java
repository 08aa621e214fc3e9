/*
 * Adapter fragment for a plain ListView. It inflates the list layout, finds list_view, and sets
 * the divider from app resources before the adapter is attached.
 */
package com.solvinia.android.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.util.AppContextHolder;

/**
 * 普通列表Fragment
 */
public abstract class PlainListFragment<A extends BaseAdapter> extends AdapterFragment {

    @Override
    protected void onAdapterViewReady(AdapterView adapterView) {
        // Casts to ListView, so the view found through getAdapterViewId must be a ListView.
        setupDivider((ListView) adapterView);
    }

    @Override
    protected int getInflateLayout() {
        return AppResourceIds.Layout.fragment_list;
    }

    @Override
    protected int getAdapterViewId() {
        return AppResourceIds.Id.list_view;
    }

    protected void setupDivider(ListView listView) {
        listView.setDivider(createDivider());
        listView.setDividerHeight(getDividerHeight());
    }

    protected Drawable createDivider() {
        // The divider colour is read from app resources each time the divider is created.
        return new ColorDrawable(AppContextHolder.getContext().getResources().getColor(AppResourceIds.Color.divider));
    }

    protected int getDividerHeight() {
        // getDimensionPixelSize converts the dimension to whole pixels.
        return AppContextHolder.getContext().getResources().getDimensionPixelSize(AppResourceIds.Dimen.divider_height);
    }
}
