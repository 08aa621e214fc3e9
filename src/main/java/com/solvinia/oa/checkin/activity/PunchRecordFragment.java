/*
 * Hosts the punch-record pages in a view pager with a tab strip: the user's own records at
 * position 0 and department records at position 1. setUpView reads a leader flag from the
 * activity's intent; non-leaders get the tab strip hidden and swiping turned off. The pager
 * adapter keeps one instance of each child page and gives the department page the leader flag,
 * which that page checks before fetching.
 */
package com.solvinia.oa.checkin.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.view.SolviniaViewPager;
import com.solvinia.common.wediget.PagerSlidingTabStrip;
import com.huhoochat.R;

public class PunchRecordFragment extends ControlFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Intent key for the leader flag; when the extra is absent, isLeader stays false.
	 */
	public static final String EXTRA_IS_LEADER = "_intent_key_is_leader";
	
	/**
	 * Indexed by pager position, so its length must match PAGE_COUNT.
	 */
	private static String[] TAB_TITLES = new String[] {"我的记录", "部门记录"};
	
	private static int PAGE_COUNT = 2;
	private PunchRecordFragment.CheckinPagerAdapter pagerAdapter;
	private MyPunchRecordFragment myRecordsFragment;
	private DepartPunchRecordFragment departRecordsFragment;
	
	private PagerSlidingTabStrip tabStrip;
	private SolviniaViewPager viewPager;
	private boolean isLeader = false;
	
	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_punch_record;
		
	}
	
	@Override
	protected void setUpView(View rootView) {
		if(getActivity().getIntent() !=null && getActivity().getIntent().hasExtra(EXTRA_IS_LEADER)){
			isLeader = getActivity().getIntent().getBooleanExtra(EXTRA_IS_LEADER, false);
		}
		
		setBackButton(rootView.findViewById(R.id.id_back));
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_punch_record);
		viewPager = (SolviniaViewPager) rootView.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new CheckinPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		// Non-leaders see only the first page: no tabs to tap and no swipe, with a title to match.
		if(!isLeader){
			tabStrip.setVisibility(View.GONE);
			viewPager.setSwipeEnabled(false);
			((TextView) rootView.findViewById(R.id.id_title)).setText("我的记录");
		}else{
			tabStrip.setVisibility(View.VISIBLE);
			viewPager.setSwipeEnabled(true);
			((TextView) rootView.findViewById(R.id.id_title)).setText("考勤记录");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int selectedPosition) {
		// Reaching the department page without the leader flag shows a toast instead of records.
		if(selectedPosition == 1 && !isLeader){
			showShortToast("抱歉,您没有查看部门考勤记录的权限");
		}
	}
	
	private class CheckinPagerAdapter extends FragmentPagerAdapter {

		public CheckinPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for an item only when it holds no fragment for that
			// position; the fields keep the same instances for later calls.
			ControlFragment fragment = null;
			switch (position) {
			case 0:
				if(myRecordsFragment == null)
					myRecordsFragment = new MyPunchRecordFragment();
				fragment = myRecordsFragment;
				break;
			case 1:
				if(departRecordsFragment == null)
					departRecordsFragment = new DepartPunchRecordFragment();
				// The flag is set on every call, before the page's onResume reads it.
				departRecordsFragment.setCanViewDepartment(isLeader);
				fragment = departRecordsFragment;
				break;

			// Positions past PAGE_COUNT return null.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}
	}

}
