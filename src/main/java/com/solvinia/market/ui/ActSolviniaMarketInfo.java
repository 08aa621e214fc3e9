/*
 * Hosts a MarketInfoFragment in the shared container layout; onCreate sets the layout before the
 * transaction so that R.id.id_framework exists when the fragment replaces its contents.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaMarketInfo extends ActSolviniaFragmentBase {
	private MarketInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		fragment = new MarketInfoFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
