/*
 * Hosts the chat package's SettingFragment inside the market package's shared container layout,
 * creating the fragment when the field is null and replacing the contents of R.id.id_framework
 * with it.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.SettingFragment;
import com.huhoochat.R;

public class ActSolviniaSetting extends ActSolviniaFragmentBase {
	private SettingFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_act_fragment_container);
		if (fragment == null) {
			fragment = new SettingFragment();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
