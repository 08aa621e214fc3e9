/*
 * onCreate sets the shared fragment container layout and adds no fragment to it.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.huhoochat.R;

public class ActSolviniaFragment extends ActSolviniaFragmentBase{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_act_fragment_container);
	    
    }

}
