/*
 * Hosts an EventContainerFragment as the only content of the generic fragment-container layout.
 */
package com.solvinia.oa.institution.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.EventContainerFragment;
import com.huhoochat.R;

public class ActSolviniaInstitutionEvent extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);	
		EventContainerFragment f = new EventContainerFragment();
		// replace rather than add, so R.id.id_framework holds just this fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework,f).commit();
	}

}
