/*
 * Inflates the shared one-frame container layout and, on first creation only, puts a new
 * registration fragment into its id_framework frame; the result is set by that fragment.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.PersonRegisterFragment;
import com.huhoochat.R;

/**
 * Personal registration: hosts PersonRegisterFragment, which sets the result (user_account,
 * user_pwd) and finishes on success.
 */
public class ActSolviniaPersonRegister extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		// Skipped when recreated, because the fragment manager restores the earlier fragment and
		// its entered fields itself.
		if (savedInstanceState == null) {
			PersonRegisterFragment fragment = new PersonRegisterFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
		}
	}
}
