/*
 * Shows the punch history screen as two swipeable tabs, punch records and sign-in records. The tab
 * titles come from the static tabTitles array and go to PunchPagerAdapter, which builds one
 * fragment per position. The TabPageIndicator is bound to the ViewPager only after the adapter is
 * set, so it can read the titles and page count.
 */
package com.solvinia.oa.checkin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.huhoochat.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 打卡历史
 */
public class ActHistory extends ActSolviniaFragmentBase {
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	private static String[] tabTitles = new String[] { "打卡记录", "签到记录" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated indicator picks up the tab style.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.oa_act_punch_history);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		tabIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);

		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("记录");
		viewPager.setAdapter(new PunchPagerAdapter(getSupportFragmentManager(), tabTitles));
		tabIndicator.setViewPager(viewPager);
	}

	private class PunchPagerAdapter extends TitledFragmentPagerAdapter {

		public PunchPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}

		@Override
		public Fragment createFragment(int position) {
			Fragment fragment = null;
			// Positions follow the order of tabTitles: 0 is MyPunchRecordFragment and 1 is
			// PositionHistoryFragment. Any other position returns null.
			switch (position) {
			case 0:
				fragment = new MyPunchRecordFragment();
				break;
			case 1:
				fragment = new PositionHistoryFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

	}
}
