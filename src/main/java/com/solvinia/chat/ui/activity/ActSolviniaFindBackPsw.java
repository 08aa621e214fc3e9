/*
 * Hosts a FindBackPswFragment: onCreate builds the fragment, sets the shared container layout and
 * replaces id_framework with it, so each creation adds a new fragment.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.FindBackPswFragment;
import com.huhoochat.R;

public class ActSolviniaFindBackPsw extends ActSolviniaFragmentBase{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    FindBackPswFragment fragment = new FindBackPswFragment();
	    setContentView(R.layout.common_act_fragment_container);
	    getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
