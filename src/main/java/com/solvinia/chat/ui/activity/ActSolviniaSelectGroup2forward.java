/*
 * Shows a group list for picking a forward target, using its own layout with a back button and
 * title bar and hosting a GroupSearchFragment in group_list_container.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.GroupSearchFragment;
import com.huhoochat.R;

public class ActSolviniaSelectGroup2forward extends ActSolviniaFragmentBase {
	private TextView titleView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_act_all_group);
		
		setBackButton(findViewById(R.id.id_back));
		titleView = (TextView) findViewById(R.id.id_title);
		// The title is a fixed string set in code rather than read from resources.
		titleView.setText("\u9009\u62e9\u7fa4\u7ec4");
		// Hides the layout's plus button so only back and title remain in the bar.
		findViewById(R.id.id_plus).setVisibility(View.GONE);
		
		GroupSearchFragment gSearchFragment = new GroupSearchFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.group_list_container, gSearchFragment).commit();
	}
}
