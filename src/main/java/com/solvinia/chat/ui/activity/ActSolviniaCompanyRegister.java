/*
 * Hosts a CompanyRegisterFragment. The fragment is built before setContentView, which does no harm
 * because only the commit needs the id_framework container. Each onCreate adds a fresh fragment.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.CompanyRegisterFragment;
import com.huhoochat.R;

public class ActSolviniaCompanyRegister extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    CompanyRegisterFragment companyInfoRegFrag = new CompanyRegisterFragment();
	    setContentView(R.layout.common_act_fragment_container);
	    getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, companyInfoRegFrag).commit();
	}
}
