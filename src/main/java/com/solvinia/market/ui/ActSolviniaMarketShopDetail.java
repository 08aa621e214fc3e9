/*
 * Hosts a ShopDetailFragment in the common fragment container layout, which must be set before the
 * transaction so its R.id.id_framework view exists to receive the fragment.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaMarketShopDetail extends ActSolviniaFragmentBase {
    private ShopDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.common_act_fragment_container);
        fragment = new ShopDetailFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
    }
}
