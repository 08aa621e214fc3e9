/*
 * Shows the service market home screen by placing a ServiceHomeFragment into the shared container
 * layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.market.ui.ServiceHomeFragment;
import com.huhoochat.R;

public class ActServiceMarket extends ActSolviniaFragmentBase {
    private ServiceHomeFragment marketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        marketFragment = new ServiceHomeFragment();
        // A restored activity already has its fragment back from the manager, so the transaction
        // runs only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, marketFragment).commit();
        }
    }
}
