/*
 * Hosts a single ApproveSearchFragment3 in the shared fragment-container layout.
 */
package com.solvinia.oa.approve.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaApproveSearch  extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		ApproveSearchFragment3 fragment = new ApproveSearchFragment3();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();

	}

	/**
	 * The body is empty and super is not called, so the back key does not close this activity;
	 * leaving has to happen some other way.
	 */
	@Override
	public void onBackPressed() {
	}

}
