/*
 * Hosts a NewsListFragment as the only content of the generic fragment-container layout, placed
 * with replace in R.id.id_framework.
 */
package com.solvinia.oa.institution.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.NewsListFragment;
import com.huhoochat.R;

public class ActSolviniaInstitutionNews extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);	
		NewsListFragment f = new NewsListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework,f).commit();
	}

}
