/*
 * Runs a three-page add-contact flow in a pager: page 0 is a RosterSearchFragment, page 1 a
 * FriendRequestFragment, page 2 a RosterConfirmFragment. The activity needs a "user_info" extra
 * and finishes at once without it. Each page fragment gets this activity as its PageChangeListener
 * and calls onNext or onBack. The activity then moves the pager one step from currentPage and
 * hands the String data to the fragment of the page being entered. The adapter creates the
 * fragments lazily and caches them in fields, so a field stays null until the pager has asked for
 * that page.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.SolviniaFragment;
import com.solvinia.android.view.SolviniaViewPager;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.fragment.FriendRequestFragment;
import com.solvinia.chat.ui.fragment.RosterConfirmFragment;
import com.solvinia.chat.ui.fragment.RosterSearchFragment;
import com.huhoochat.R;

public class ActSolviniaAddRoster extends ActSolviniaFragmentBase implements SolviniaFragment.PageChangeListener {

	private SolviniaViewPager viewPager;
	/**
	 * Set only by onPageSelected, so onNext and onBack compute their target page from the page the
	 * pager last reported.
	 */
	private int currentPage = 0;
	private UserInfo userInfo;
	
	private RosterSearchFragment searchFragment;
	private FriendRequestFragment addFragment;
	private RosterConfirmFragment confirmFragment;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (getIntent() != null && getIntent().hasExtra("user_info")) {
	    	userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
	    	setContentView(R.layout.layout_base_viewpager_fragment);
	    	viewPager = (SolviniaViewPager) findViewById(R.id.id_viewpager);
		    // With swiping off, the page changes only through onNext and onBack, which keeps
		    // currentPage and the data handed between pages in step.
		    viewPager.setSwipeEnabled(false);
	    	viewPager.setAdapter(new RosterPagerAdapter(getSupportFragmentManager()));
	    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPage = position;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	    } else {
	    	finish();
	    }
    }
	
	@Override
	public void onBack(Fragment fragment, Object data) {
		// Back on the first page closes the activity. Otherwise it goes back one page, and data (a
		// String or null) goes to the request page when it is reached.
		if(currentPage == 0){
			finish();
		}
		else{
			int page = currentPage - 1;
			viewPager.setCurrentItem(page);
			if(page == 1 && addFragment != null){
				addFragment.setGroupName((String)data);
			}
		}
	}

	@Override
	public void onNext(Fragment fragment, Object data) {
		// data must be a String or null. It is passed to the fragment of the page being entered,
		// page 1 or page 2.
		int page = currentPage + 1;
		// Example: on page 0, onNext(f, "hi") moves to page 1 and sets "hi" as the request
		// fragment's verify message; from page 1 the same call would set "hi" as the confirm
		// fragment's group name.
		viewPager.setCurrentItem(page);
		if(page == 1 && addFragment != null){
			addFragment.setVerifyMessage((String)data);
		}
		else if(page == 2 && confirmFragment != null) {
			confirmFragment.setGroupName((String)data);
		}
	}
	
	private class RosterPagerAdapter extends FragmentPagerAdapter {
		
		public RosterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for any position outside 0 to 2, which getCount never lets the pager
			// request.
			Fragment f = null;
			switch (position) {
			case 0:
				if(searchFragment == null){
					searchFragment = new RosterSearchFragment();
					searchFragment.setPageChangeListener(ActSolviniaAddRoster.this);
				}
				f = searchFragment;
				break;
			case 1:
				if(addFragment == null){
					addFragment = new FriendRequestFragment();
					// The request page is the only one given the user read from the "user_info"
					// extra.
					addFragment.setUser(userInfo);
					addFragment.setPageChangeListener(ActSolviniaAddRoster.this);
				}
				f = addFragment;
				break;
			case 2:
				if(confirmFragment == null){
					confirmFragment = new RosterConfirmFragment();
					confirmFragment.setPageChangeListener(ActSolviniaAddRoster.this);
				}
				f = confirmFragment;
				break;
			default:
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// Page count, which must match the cases handled in getItem(int).
			return 3;
		}
	}
	
}
