/*
 * Hosts MyRedEnvelopeFragment in the shared fragment container layout. The fragment is added only
 * on first creation, because the fragment manager restores it after recreation. In that case the
 * field stays null.
 */
package com.solvinia.redenvelope.ui;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActMyRedEnvelope extends ActSolviniaFragmentBase {
	private MyRedEnvelopeFragment myEnvelopeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		if (savedInstanceState == null) {
			myEnvelopeFragment = new MyRedEnvelopeFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, myEnvelopeFragment)
					.commit();
		}
	}

}
