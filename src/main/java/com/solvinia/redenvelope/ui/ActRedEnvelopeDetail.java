/*
 * Hosts RedEnvelopeDetailFragment in the shared container. The fragment is added only when there
 * is no saved state, so a recreated activity keeps the restored fragment instead of adding a
 * second one.
 */
package com.solvinia.redenvelope.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActRedEnvelopeDetail extends ActSolviniaFragmentBase {
    /**
     * ActShakeForRedEnvelope uses this key to pass the won ticket in its intent, and also to save
     * that ticket in its state bundle.
     */
    public final static String EXTRA_TICKET = "ticket";
    private RedEnvelopeDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        if (savedInstanceState == null) {
            detailFragment = new RedEnvelopeDetailFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, detailFragment)
                    .commit();
        }
    }

}
