/*
 * Hosts a ContactListFragment in the shared container. It is added only on a fresh start; on
 * recreation the FragmentManager restores the existing fragment, so no duplicate is stacked.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.ContactListFragment;
import com.huhoochat.R;

public class ActSolviniaContact extends ActSolviniaFragmentBase {

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_act_fragment_container);
	    if(savedInstanceState == null){
	    	ContactListFragment fragment = new ContactListFragment();
		    getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	    }
    }
}
