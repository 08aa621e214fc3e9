/*
 * Inflates the layout chat_frag_index_1 and leaves setUpView empty, so no views are looked up or
 * wired.
 */
package com.solvinia.chat.ui.fragment.index;

import android.view.View;

import com.solvinia.android.ui.SolviniaFragment;
import com.huhoochat.R;

public class ChatIndexFragment1 extends SolviniaFragment {

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_index_1;
	}

	@Override
	protected void setUpView(View rootView) {

	}
}
