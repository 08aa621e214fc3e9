/*
 * Shows a company's contacts. The activity needs a serializable "corp" extra and finishes without
 * it. It wires the back button and passes the Corp to a CorpContactPagerFragment placed in the
 * container. The title first shows the generic corp string.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.fragment.CorpContactPagerFragment;
import com.huhoochat.R;

public class ActSolviniaCorpMembers extends ActSolviniaFragmentBase {

	private Corp corp;

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() == null || !getIntent().hasExtra("corp")) {
			finish();
		} else {
			setContentView(R.layout.chat_frag_corp_members);
			setBackButton(findViewById(R.id.id_back));

			titleView = (TextView) findViewById(R.id.id_title);
			titleView.setText(R.string.corp);

			corp = (Corp) getIntent().getSerializableExtra("corp");
			CorpContactPagerFragment corpPagerFragment = new CorpContactPagerFragment();
			corpPagerFragment.setCorp(corp);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, corpPagerFragment).commit();
			// The generic title stays when the full name is null or empty.
			if(!TextUtils.isEmpty(corp.getFullName())){
				titleView.setText(corp.getFullName());
			}
		}
	}
}
