/*
 * Restores state by deferring to the base loader controller and adds no behavior of its own for
 * the home page fragment.
 */
package com.solvinia.chat.ui.group;

import android.os.Bundle;

import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.ui.fragment.HomePageFragment;

public class BlankControl extends LoaderController<HomePageFragment>
{

    @Override
    public void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
    }

}
