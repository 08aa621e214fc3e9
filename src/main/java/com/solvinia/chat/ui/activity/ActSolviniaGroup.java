/*
 * Shows a searchable group list under a titled header with a back button and a plus button. When
 * the "hide" extra is true, the title changes to a picking title and the plus button is hidden.
 * The plus button opens ActSolviniaWorkersPick in group mode with multiple choice. A
 * SearchableGroupFragment fills the group_list_container.
 */
package com.solvinia.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.SearchableGroupFragment;
import com.huhoochat.R;

public class ActSolviniaGroup extends ActSolviniaFragmentBase {

	private TextView titleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SearchableGroupFragment groupFragment;
		setContentView(R.layout.chat_act_all_group);
		this.setBackButton(findViewById(R.id.id_back));
		titleView = (TextView) findViewById(R.id.id_title);
		titleView.setText("群组");
		// Checked after the default title is set, so the picking title overrides it.
		if (getIntent().getBooleanExtra("hide", false)) {
			titleView.setText("选择群组");
			findViewById(R.id.id_plus).setVisibility(View.GONE);
		}

		findViewById(R.id.id_plus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ActSolviniaGroup.this,
								ActSolviniaWorkersPick.class);
						intent.putExtra("intent_type", ActSolviniaWorkersPick.TYPE_GROUPS);
						intent.putExtra("choice_mode", ListView.CHOICE_MODE_MULTIPLE);
						intent.putExtra("is_need_pick_gourp",
								false);
						// The pick runs as a result request with code 101; the extras ask for
						// multiple choice and turn off group picking.
						startActivityForResult(intent, 101);
					}
				});

		groupFragment = new SearchableGroupFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.group_list_container, groupFragment).commit();
	}
}
