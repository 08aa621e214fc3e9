/*
 * Shows two swipeable pages titled "审批中" and "已结束" under a sliding tab strip, each page a new
 * ApproveListFragment. The pager's adapter is given the child fragment manager, so the pages
 * belong to this fragment, and the tab strip follows the pager's page changes.
 */
package com.solvinia.oa.approve.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.wediget.PagerSlidingTabStrip;
import com.huhoochat.R;

public class ApproveStatusFragment extends ControlFragment {

	// 分页
	private ViewPager viewPager;
	// 当前页签内容
	private ApproveListFragment currentFragment;
	// 分页工具条，导航栏
	private PagerSlidingTabStrip tabStrip;
	// 分页标题
	private String[] tabTitles = new String[] { "审批中", "已结束" };

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_approve_my_approve;
	}

	@Override
	protected void setUpView(View view) {
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_my_approve);

		viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
		// The title array fixes the page count at 2 and the strip's labels.
		viewPager.setAdapter(new ApproveStatusPagerAdapter(getChildFragmentManager(), this.tabTitles));
		tabStrip.setViewPager(viewPager);
	}

	class ApproveStatusPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = null;

		public ApproveStatusPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);

			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// FragmentPagerAdapter calls getItem only for a position that has no fragment in the
			// manager yet, so each page is normally built once; any other position returns null.
			switch (position) {
				case 0:
					currentFragment = new ApproveListFragment();
					fragment = (Fragment) currentFragment;
					break;
				case 1:
					currentFragment = new ApproveListFragment();
					fragment = (Fragment) currentFragment;
					break;

				default:
					fragment = null;
					break;
			}
			return fragment;
		}
	}
}
