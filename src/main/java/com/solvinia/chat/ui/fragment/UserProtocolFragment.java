/*
 * Shows the user agreement screen: it sets the back button and title, then fills a text view with
 * the text FileUtil reads from user_protocol.txt. The file is read again each time the view is set
 * up.
 */
package com.solvinia.chat.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.FileUtil;
import com.huhoochat.R;

public class UserProtocolFragment extends ControlFragment {

	@Override
	protected int getInflateLayout() {
		return R.layout.park_frag_user_protocol;
	}

	@Override
	protected void setUpView(View view) {
		this.setBackButton(view.findViewById(R.id.id_back));

		TextView titile = (TextView) view.findViewById(R.id.id_title);
		titile.setText("用户协议");
		String protocol = FileUtil.readText("user_protocol.txt");
		TextView protocolText = (TextView) view.findViewById(R.id.tv_user_protocol);
		protocolText.setText(protocol);
	}

}
