/*
 * Shows the worker list of one Corp passed as the corp extra, closing at once when that extra is
 * absent, and lets the fragment take back presses before default navigation.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.fragment.WorkersFragment;
import com.huhoochat.R;

public class ActSolviniaWorkers extends ActSolviniaFragmentBase {
	private WorkersFragment workersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().hasExtra("corp")) {
			Corp corp = (Corp) getIntent().getSerializableExtra("corp");
			workersFragment = new WorkersFragment();
			// setCorp runs before the commit, so the fragment has its corp when it starts.
			workersFragment.setCorp(corp);
			setContentView(R.layout.common_act_fragment_container);
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, workersFragment).commit();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (workersFragment != null) {
			// the fragment returns true when it consumed the back press itself
			if (!workersFragment.handleBackPressed()) {
				super.onBackPressed();
			}
		}
	}
}
