/*
 * Shows the user protocol page by placing a UserProtocolFragment into the shared container layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.UserProtocolFragment;
import com.huhoochat.R;

public class ActSolviniaUserProtocol extends ActSolviniaFragmentBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		UserProtocolFragment fragment = new UserProtocolFragment();
		// Runs on each onCreate, so a recreated activity replaces its restored fragment with a new
		// instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
