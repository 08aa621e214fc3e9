/*
 * Hosts a ProfileChangeFragment in the shared container and routes the back key to that fragment.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.ProfileChangeFragment;
import com.huhoochat.R;

public class ActSolviniaProfileChange extends ActSolviniaFragmentBase {
	private ProfileChangeFragment changeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeFragment = new ProfileChangeFragment();
		setContentView(R.layout.common_act_fragment_container);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, changeFragment).commit();
	}

	/**
	 * Back goes to exitPage, so the fragment decides how the page closes; changeFragment is set in
	 * onCreate, so the default path runs only while it is still null.
	 */
	@Override
	public void onBackPressed() {
		if(changeFragment!=null){
			changeFragment.exitPage();
		} else {
			super.onBackPressed();
		}
	}
}
