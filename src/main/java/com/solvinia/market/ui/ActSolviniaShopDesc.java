/*
 * Hosts a ShopDescFragment: the shared container layout is inflated, the fragment is built if the
 * field holds none, and a replace transaction into R.id.id_framework is committed.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaShopDesc extends ActSolviniaFragmentBase {
	private ShopDescFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		if (fragment == null) {
			fragment = new ShopDescFragment();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
