/*
 * Shows two swipeable pages titled "待办" and "已办" under a sliding tab strip, each page a new
 * ApproveListFragment. It uses the same layout and pager setup as the "审批中" / "已结束" screen, with
 * only the titles changed. The pages are held by this fragment's child fragment manager.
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

public class ApproveTodoDoneFragment extends ControlFragment {

	// 分页
	private ViewPager viewPager;
	// 当前页签内容
	private ApproveListFragment currentFragment;
	// 分页工具条，导航栏
	private PagerSlidingTabStrip tabStrip;
	// 分页标题
	private String[] tabTitles = new String[] { "待办", "已办" };

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_approve_my_approve;
	}

	@Override
	protected void setUpView(View view) {
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_my_approve);

		viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);

		// 适配分页管理器
		viewPager.setAdapter(new TodoDonePagerAdapter(getChildFragmentManager(), this.tabTitles));

		// The strip must be bound after the adapter is set, because it reads the page titles from
		// the adapter.
		tabStrip.setViewPager(viewPager);
	}

	class TodoDonePagerAdapter extends FragmentPagerAdapter {
		private String[] titles = null;

		public TodoDonePagerAdapter(FragmentManager fm, String[] titles) {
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
			// Both positions build the same list fragment type, and nothing here tells one page
			// from the other. Positions other than 0 and 1 return null, which can't happen while
			// getCount returns 2.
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
