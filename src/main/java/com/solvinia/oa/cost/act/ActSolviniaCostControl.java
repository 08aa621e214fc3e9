/*
 * Activity that, when created, shows the cost screen by placing a new CostControlFragment into the
 * id_framework container of the shared fragment-container layout.
 */
package com.solvinia.oa.cost.act;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.cost.fragment.CostControlFragment;
import com.huhoochat.R;

/**
 * 
 * Description:花费控制页
 * 
 */
public class ActSolviniaCostControl extends ActSolviniaFragmentBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_act_fragment_container);
		
		CostControlFragment mFragment = new CostControlFragment();
        getSupportFragmentManager().beginTransaction()
	        .replace(R.id.id_framework, mFragment)
	        .commit();
	}
}
