/*
 * Hosts a QrCodeFragment: onCreate sets the shared fragment container layout and replaces the
 * id_framework slot with a new fragment, so a recreated activity also gets a new one.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.QrCodeFragment;
import com.huhoochat.R;

public class Act2DCode extends ActSolviniaFragmentBase {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_act_fragment_container);
	    QrCodeFragment fragment = new QrCodeFragment();
	    getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
    }
}
