/*
 * Hosts a single ApproveSearchFragment: on creation it inflates the shared fragment-container
 * layout and places a new instance of that fragment into its id_framework frame.
 */
package com.solvinia.oa.approve.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaApplySearch  extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		ApproveSearchFragment fragment = new ApproveSearchFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
		
	}

}
