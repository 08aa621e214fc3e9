/*
 * Inflates the shared one-frame container layout and, on first creation only, fills its
 * id_framework frame with a new friend-request fragment.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.RosterNoticeFragment;
import com.huhoochat.R;

/**
 * New friends: hosts RosterNoticeFragment, the list of friend requests. Reads no intent extras.
 */
public class ActSolviniaNotice extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		// On recreation the fragment manager has already restored the fragment with its state, so
		// replacing it again would discard that state.
		if (savedInstanceState == null) {
			RosterNoticeFragment fragment = new RosterNoticeFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
		}
	}
}
