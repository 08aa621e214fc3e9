/*
 * Hosts MarketAdvertizementFragment, which reads its link and title from this activity's intent:
 * after base setup the shared container layout is inflated, the fragment is created if the field
 * is null, and a replace into R.id.id_framework is committed.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaMarketAdvertizement extends ActSolviniaFragmentBase {
	private MarketAdvertizementFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		if (fragment == null) {
			fragment = new MarketAdvertizementFragment();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
