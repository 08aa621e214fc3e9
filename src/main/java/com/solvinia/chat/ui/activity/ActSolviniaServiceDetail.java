/*
 * Shows a privilege service detail page by placing a PrivilegeServiceDetailFragment into the
 * shared container layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.PrivilegeServiceDetailFragment;
import com.huhoochat.R;

public class ActSolviniaServiceDetail extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrivilegeServiceDetailFragment fragment = new PrivilegeServiceDetailFragment();
		setContentView(R.layout.common_act_fragment_container);
		// Committed on every onCreate, so after recreation the container gets a new fragment in
		// place of the restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}

}
