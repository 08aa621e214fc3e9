/*
 * Hosts a MarketInfoDetailFragment inside the shared fragment container layout.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaMarketInfoDetail extends ActSolviniaFragmentBase {
	private MarketInfoDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		fragment = new MarketInfoDetailFragment();
		// Runs on every onCreate, recreation included, so a new fragment replaces any instance the
		// fragment manager restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
