package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.PhotoSelectFragment;
import com.huhoochat.R;

/**
 * Hosts PhotoSelectFragment in the shared container; the fragment reads the picker extras\n * (imagelist, max_pic, right_btn_text) from this activity's intent.
 */
public class ActPhotoSelect extends ActSolviniaFragmentBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		PhotoSelectFragment fragment = new PhotoSelectFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}
}
