/*
 * Base fragment that inflates a layout chosen by the subclass and hands the view to setUpView,
 * with toast helpers and a back button. Page moves go through an optional PageChangeListener:
 * onClickNext and onClickBack pass this fragment and a payload to it, and do nothing when no
 * listener is set.
 */
package com.solvinia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvinia.android.util.AppContextHolder;

/**
 * A fragment, for easy maintenance and reuse
 */
public abstract class SolviniaFragment extends Fragment {

    /**
     * External interface, be used to express intentions to switch to the next page
     *
     */
    public interface PageChangeListener {
        /**
         * Receives the fragment asking to move forward and any data meant for the next page.
         */
        void onNext(Fragment fragment, Object data);
        void onBack(Fragment fragment, Object data);
    }

    private PageChangeListener pageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can swap the inflater here, for example to apply a theme, before the layout
        // is inflated.
        LayoutInflater inflaterNext = configureLayoutInflater(inflater);
        // Not attached to the container; the framework adds the returned view itself.
        View view = inflaterNext.inflate(getInflateLayout(), container, false);
        // Runs before the view is returned, so the view is set up before later lifecycle callbacks
        // see it.
        setUpView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected LayoutInflater configureLayoutInflater(LayoutInflater layoutInflater) {
        return layoutInflater;
    }

    protected abstract int getInflateLayout();

    protected abstract void setUpView(View view);

    public void showShortToast(String content) {
        // Uses the application context from AppContextHolder rather than the fragment's activity.
        Toast.makeText(AppContextHolder.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(AppContextHolder.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void setBackButton(View backButton) {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes the host activity directly, without going through the page
                    // listener.
                    getActivity().finish();
                }
            });
        }
    }

    protected void onClickBack(Object result) {
        if (pageChangeListener != null) {
            pageChangeListener.onBack(this, result);
        }
    }

    protected void onClickNext(Object data) {
        if (pageChangeListener != null) {
            pageChangeListener.onNext(this, data);
        }
    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
