/*
 * Opens a person's detail page from the user_info, corp_id and handle_roster_req extras, and
 * closes at once when user_info is missing.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.fragment.PersonDetailFragment;
import com.huhoochat.R;

public class ActSolviniaProfile extends ActSolviniaFragmentBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().hasExtra("user_info")) {
			UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
			// corp_id falls back to 0 and handle_roster_req to false when those extras are absent.
			long corpId = getIntent().getLongExtra("corp_id", 0l);
			PersonDetailFragment fragment = new PersonDetailFragment();
			// The data is handed to the fragment before the commit, so it is already set when the
			// fragment is attached.
			fragment.setData(userInfo, corpId, getIntent().getBooleanExtra("handle_roster_req", false));
			setContentView(R.layout.common_act_fragment_container);
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
		} else {
			finish();
		}
	}
}
