/*
 * Shows an InfoListFragment in a window pinned to the top of the screen, as wide as the screen and
 * only as tall as its content.
 */
package com.solvinia.oa.institution.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.institution.fragment.InfoListFragment;
import com.huhoochat.R;

public class ActSolviniaInstitutionEventSearch extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// The gravity, size and alpha changes are applied together by setAttributes below; alpha 1
		// keeps the window fully opaque.
		window.setGravity(Gravity.TOP);
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.alpha = 1;
		window.setAttributes(attributes);

		InfoListFragment f = new InfoListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, f).commit();
	}

}
