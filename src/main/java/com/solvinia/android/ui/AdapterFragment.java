/*
 * Base fragment that binds an adapter to an AdapterView found in its inflated layout. setUpView
 * finds the view by the subclass's id, runs initViews, and then asks the subclass for an adapter.
 * Only when both the view and the adapter exist does it call onAdapterViewReady and then attach
 * the adapter.
 */
package com.solvinia.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Provide a adapter carrier Fragment
 */
public abstract class AdapterFragment<A extends BaseAdapter, T extends AdapterView> extends ControlFragment {

    private A adapter;
    private T adapterView;

    @Override
    protected void setUpView(View view) {
        adapterView = findAdapterView(view);
        initViews();
        adapter = createAdapter(adapterView);
        if (adapterView != null && adapter != null) {
            // Runs before setAdapter, so view settings such as dividers are in place when the
            // adapter is attached.
            onAdapterViewReady(adapterView);
            adapterView.setAdapter(adapter);
        }
    }

    public void initViews( ) {};

    protected T findAdapterView(View view) {
        return (T) view.findViewById(getAdapterViewId());
    }

    protected abstract int getAdapterViewId();

    protected void onAdapterViewReady(T adapterView) {
    }

    protected abstract A createAdapter(T adapterView);

    protected T getAdapterView() {
        return adapterView;
    }

    public A getAdapter() {
        return adapter;
    }

    public static <T> void replaceAll(List<T> collection, ArrayAdapter<T> adapter) {
        if (adapter != null) {
            // Clears first, so the adapter ends up holding only the non-null items of the new
            // list.
            adapter.clear();
            addAll(collection, adapter);
        }
    }

    public static <T> void addAll(List<T> collection, ArrayAdapter<T> adapter) {
        // A null list and null elements are skipped; the adapter must be non-null, which
        // replaceAll checks before calling.
        if (collection != null) {
            for (T t : collection) {
                if (t != null) {
                    adapter.add(t);
                }
            }
        }
    }
}
