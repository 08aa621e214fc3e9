/*
 * Hosts a WorkersPickFragment in the shared fragment container. The field is null in every new
 * instance, so each onCreate builds a fresh fragment and replaces whatever the container held,
 * including a restored one.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.WorkersPickFragment;
import com.huhoochat.R;

public class ActSolviniaChatForwardCreateGroup extends ActSolviniaFragmentBase {
	
	private WorkersPickFragment createGroupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		if(createGroupFragment == null){
			createGroupFragment = new WorkersPickFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework,
				createGroupFragment).commit();
	}

}
