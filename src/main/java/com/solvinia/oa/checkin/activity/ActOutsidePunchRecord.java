/*
 * Hosts OutsidePunchRecordFragment in a plain fragment container layout.
 */
package com.solvinia.oa.checkin.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActOutsidePunchRecord extends ActSolviniaFragmentBase {
	private OutsidePunchRecordFragment recordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		recordFragment = new OutsidePunchRecordFragment();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the earlier one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, recordFragment).commit();
		}
	}
}
