/*
 * Hosts an AnnListFragment, with no arguments, in the shared fragment container layout.
 */
package com.solvinia.oa.annoucement.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActAnnList extends ActSolviniaFragmentBase{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		AnnListFragment fragment = new AnnListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
