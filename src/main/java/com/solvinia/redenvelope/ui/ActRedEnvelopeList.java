/*
 * Hosts RedEnvelopeListFragment in the shared container. The fragment is committed only on first
 * launch, because the fragment manager restores it after recreation.
 */
package com.solvinia.redenvelope.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActRedEnvelopeList extends ActSolviniaFragmentBase {
	private RedEnvelopeListFragment listFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		if (savedInstanceState == null) {
			listFragment = new RedEnvelopeListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, listFragment)
					.commit();
		}
	}

}
