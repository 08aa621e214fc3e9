/*
 * Sets the shared fragment container layout but, unlike the sibling activities, commits no
 * fragment transaction, so R.id.id_framework stays empty here.
 */
package com.solvinia.market.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.ControlFragment;
import com.huhoochat.R;

public class CommonActivity extends ActSolviniaFragmentBase {
	
	ControlFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		try {
			// The class-name lookup runs only when the field is set; a ClassNotFoundException is
			// printed and onCreate still completes normally.
			if (fragment != null) {
				Class.forName(fragment.getClass().getName());
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
