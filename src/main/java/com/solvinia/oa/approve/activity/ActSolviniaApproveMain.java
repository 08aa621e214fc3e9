/*
 * Hosts ApproveMainFragment in the shared fragment-container layout and passes item lists that
 * arrive through later intents on to that fragment.
 */
package com.solvinia.oa.approve.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

import java.util.ArrayList;

public class ActSolviniaApproveMain extends ActSolviniaFragmentBase {
	private ApproveMainFragment approveFragment;

	@Override
	protected void onNewIntent(Intent intent) {
		// A re-delivered intent carrying a delete_list_item list is handed to the fragment's
		// addApproveItems. The field is null-checked because it is only assigned in onCreate.
		if (intent.getSerializableExtra("delete_list_item") != null) {
			ArrayList ts = (ArrayList) intent
					.getSerializableExtra("delete_list_item");
			if (approveFragment != null) {
				approveFragment.addApproveItems(ts);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		approveFragment = new ApproveMainFragment();
		setContentView(R.layout.common_act_fragment_container);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, approveFragment)
				.commit();
	}
	

}
