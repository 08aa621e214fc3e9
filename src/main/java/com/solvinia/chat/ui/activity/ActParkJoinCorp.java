/*
 * Shows the join-corp screen by placing a JoinCorpFragment into the shared single-container
 * layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.JoinCorpFragment;
import com.huhoochat.R;

public class ActParkJoinCorp extends ActSolviniaFragmentBase {
    private JoinCorpFragment joinCorpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        joinCorpFragment = new JoinCorpFragment();
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation; the field then holds a fresh instance that is never attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, joinCorpFragment).commit();
        }
    }
}
