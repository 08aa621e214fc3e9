/*
 * Hosts an EditTextFragment set up from extras: back title, title, initial text, hint, a length
 * that defaults to 0, and an input type that defaults to TYPE_CLASS_TEXT. All of these go to the
 * fragment through setArguments. The activity finishes when there is no intent.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;
import android.text.InputType;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.EditTextFragment;
import com.huhoochat.R;

public class ActSolviniaEdit extends ActSolviniaFragmentBase{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (getIntent() != null) {
	        String backTitle = getIntent().getStringExtra("back_title");
	        String title = getIntent().getStringExtra("title");
	        String text = getIntent().getStringExtra("edit_text");
	        String hint = getIntent().getStringExtra("edit_hint");
	        // Callers must use the key "edit_lenght" spelled exactly this way, or the length falls
	        // back to 0.
	        int lenght = getIntent().getIntExtra("edit_lenght", 0);
	        int inputType = getIntent().getIntExtra("edit_input_type", InputType.TYPE_CLASS_TEXT);
	
	        EditTextFragment fragment = new EditTextFragment();
	        fragment.setArguments(backTitle, title, text, hint, lenght, inputType);
	        setContentView(R.layout.common_act_fragment_container);
	        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	    } else {
	    	finish();
	    }
    }
	
}
