/*
 * Hosts a new ReleaseDynamicFragment, the screen for posting, in the shared fragment container
 * layout; it reads no intent extras.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.ReleaseDynamicFragment;
import com.huhoochat.R;

/**
 * 发布动态的页面。
 * 
 */
public class ActSolviniaPostWave extends ActSolviniaFragmentBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        // The fragment is added only on a fresh start, so a recreated activity keeps its restored
        // fragment instead of getting a blank new one.
        if (savedInstanceState == null) {
            ReleaseDynamicFragment fragment = new ReleaseDynamicFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
        }
    }

}
