/*
 * Hosts a ScancodePunchFragment in the shared container layout, adding it only on first creation
 * because after recreation the fragment manager restores the earlier fragment itself.
 */
package com.solvinia.oa.checkin.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

/** 扫码打卡 **/
public class ActScancodePunch extends ActSolviniaFragmentBase {
	private ScancodePunchFragment scancodePunchFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		scancodePunchFragment = new ScancodePunchFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, scancodePunchFragment).commit();
		}
	}

}
