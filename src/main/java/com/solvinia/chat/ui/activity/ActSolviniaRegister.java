/*
 * Hosts the registration form, a RegistFragment, in the shared container layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.RegistFragment;
import com.huhoochat.R;

/**
 * 注册
 */
public class ActSolviniaRegister extends ActSolviniaFragmentBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegistFragment fragment = new RegistFragment();
		setContentView(R.layout.common_act_fragment_container);
		// The fragment is created and committed on every onCreate, replacing whatever the
		// container held after a recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
