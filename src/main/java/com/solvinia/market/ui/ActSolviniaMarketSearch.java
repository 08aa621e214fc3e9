/*
 * Hosts a SearchFragment: after the shared container layout is inflated, the fragment is created
 * when the field is null and placed into R.id.id_framework by a committed replace transaction.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaMarketSearch extends ActSolviniaFragmentBase {
	private SearchFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		if (fragment == null) {
			fragment = new SearchFragment();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
