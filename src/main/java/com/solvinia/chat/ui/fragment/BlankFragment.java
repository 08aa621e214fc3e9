/*
 * A control fragment with no layout resource (id 0) and no view setup, so it shows nothing of its
 * own.
 */
package com.solvinia.chat.ui.fragment;

import android.view.View;

import com.solvinia.android.ui.ControlFragment;

public class BlankFragment extends ControlFragment {

    @Override
    protected int getInflateLayout() {
        return 0;
    }

    @Override
    protected void setUpView(View contentView) {

    }
}
