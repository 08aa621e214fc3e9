/*
 * Opens the organization member search. The Corp passed in the "corp" extra is handed to a
 * MemberSearchFragment, which is placed in R.id.container under a fixed title.
 */
package com.solvinia.oa.institution.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.oa.institution.fragment.MemberSearchFragment;
import com.huhoochat.R;

/**
 * [机构成员 搜索页面]
 */
public class ActSolviniaSearchInstiMember extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_institution_search_member);
		setBackButton(this.findViewById(R.id.id_back));
		((TextView)findViewById(R.id.id_title)).setText("机构成员");
		
		MemberSearchFragment fragment = new MemberSearchFragment();
		// Set before the transaction is committed, so the fragment already holds the Corp when it
		// is attached; a missing extra passes null.
		fragment.setCorp((Corp)getIntent().getSerializableExtra("corp"));
		this.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

}
