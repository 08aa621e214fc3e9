/*
 * Activity that shows the password-change fragment inside a generic fragment container layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.ModifyPasswordFragment;
import com.huhoochat.R;

/**
 * Hosts ModifyPasswordFragment, the signed-in user's password change (opened from the profile).
 */
public class ActParkModifyPwd extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		// Adds the fragment only on a fresh start: after recreation the fragment manager restores
		// it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, new ModifyPasswordFragment()).commit();
		}
	}
}
