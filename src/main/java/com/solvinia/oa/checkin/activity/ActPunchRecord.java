/*
 * Hosts a PunchRecordFragment in the shared container layout, adding it only on first creation
 * because after recreation the fragment manager restores the earlier fragment itself.
 */
package com.solvinia.oa.checkin.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

/**
 * 打卡记录
 * 
 */
public class ActPunchRecord extends ActSolviniaFragmentBase {
	private PunchRecordFragment punchRecordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		punchRecordFragment = new PunchRecordFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, punchRecordFragment).commit();
		}
	}

}
