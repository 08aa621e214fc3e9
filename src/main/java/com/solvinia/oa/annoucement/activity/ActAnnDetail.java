/*
 * Hosts an AnnDetailFragment and hands it this activity's intent extras as the fragment's
 * arguments.
 */
package com.solvinia.oa.annoucement.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActAnnDetail extends ActSolviniaFragmentBase{

	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		AnnDetailFragment fragment = new AnnDetailFragment();
		extras = getIntent().getExtras();
		fragment.setArguments(extras);
		// commitAllowingStateLoss lets the transaction go through even if state has already been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commitAllowingStateLoss();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the launch extras into the saved bundle alongside the superclass state.
		outState.putAll(extras);
	}
}
