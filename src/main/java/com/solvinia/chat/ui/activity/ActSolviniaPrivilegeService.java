/*
 * Shows the privilege service list by placing a PrivilegeServiceFragment into the shared container
 * layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.PrivilegeServiceFragment;
import com.huhoochat.R;

public class ActSolviniaPrivilegeService extends ActSolviniaFragmentBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		PrivilegeServiceFragment serviceList = new PrivilegeServiceFragment();
		// The transaction runs on every onCreate, so after recreation the container's fragment is
		// replaced by a new, empty one.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, serviceList).commit();
	}
}
