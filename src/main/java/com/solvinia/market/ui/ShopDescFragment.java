/*
 * Shows a service provider's description from the EXTRA_SHOP_DESC intent extra under a fixed
 * title, with a placeholder text when the extra is missing or empty.
 */
package com.solvinia.market.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.huhoochat.R;

/**
 * 店铺简介
 * 
 */
public class ShopDescFragment extends ControlFragment {
	public static final String EXTRA_SHOP_DESC = "_shop_desc";

	private TextView descText;
	private String desc = "";

	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_shop_desc;
	}

	@Override
	protected void setUpView(View contextView) {
		setBackButton(contextView.findViewById(R.id.id_back));
		((TextView) contextView.findViewById(R.id.id_title)).setText("店铺简介");

		if (getActivity().getIntent() != null) {
			desc = getActivity().getIntent().getStringExtra(EXTRA_SHOP_DESC);
		}

		descText = (TextView) contextView.findViewById(R.id.tv_shop_desc);
		// getStringExtra gives null for an absent extra and TextUtils.isEmpty treats null and ""
		// alike, so both show the placeholder.
		if (TextUtils.isEmpty(desc)) {
			descText.setText("该服务商暂未留下任何信息");
		} else {
			descText.setText(desc);
		}
	}

}
