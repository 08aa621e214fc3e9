/*
 * Builds an About screen that shows the app's version name and sends taps on three rows to three
 * other activities. setUpView finds the rows, sets the title and version label, and registers this
 * fragment as the click listener of each row. onClick then compares the tapped view by reference
 * against the stored fields to pick where to go.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.ui.activity.ActSolviniaIndex;
import com.solvinia.chat.ui.activity.ActSolviniaUserProtocol;
import com.solvinia.oa.institution.activity.ActSolviniaContactUs;
import com.huhoochat.R;

public class AboutFragment extends ControlFragment implements OnClickListener {
	private TextView versionView = null;
	private View contactUsView = null;
	private View jumpWelcomeView = null;
	private View userProtocolView = null;
	/**
	 * Boolean extra, always set to true, on the intent that opens the index activity from this
	 * screen. It is public so the receiving side can read it by the same key.
	 */
	public final static String INTENT_KEY_FROM_ABOUT = "_intent_key_from_about";

	@Override
	protected int getInflateLayout() {
		return R.layout.park_frag_about;
	}

	@Override
	protected void setUpView(View view) {

		this.setBackButton(view.findViewById(R.id.id_back));
		
		TextView titile = (TextView) view.findViewById(R.id.id_title);
		titile.setText("关于示例");

		versionView = (TextView) view.findViewById(R.id.tv_app_version);
		contactUsView = view.findViewById(R.id.rl_contant_us);
		jumpWelcomeView = view.findViewById(R.id.rl_jump_welcome);
		userProtocolView = view.findViewById(R.id.rl_user_protocol);

		String appVersion = AppContextHolder.getVersionName(AppContextHolder.getContext());
		// When no version name is available, the layout's own text stays in place.
		if (!TextUtils.isEmpty(appVersion)) {
			versionView.setText("V " + appVersion);
		}

		jumpWelcomeView.setOnClickListener(this);
		userProtocolView.setOnClickListener(this);
		contactUsView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The comparison is by reference, so it needs the same view instances that setUpView
		// stored and registered.
		if (v == jumpWelcomeView) {
			Intent intent = new Intent(getActivity(), ActSolviniaIndex.class);
			intent.putExtra(INTENT_KEY_FROM_ABOUT, true);
			startActivity(intent);
		} else if (v == userProtocolView) {
			startActivity(new Intent(getActivity(),ActSolviniaUserProtocol.class));
		} else if (v == contactUsView) {
			startActivity(new Intent(getActivity(), ActSolviniaContactUs.class));
		}
	}
}
