/*
 * Tab container fragment built on a view pager. Its pages come from createFragment, its titles
 * come from getTitleResIds, and a tab indicator drives the pager. The inflater is themed with
 * tab_theme so the indicator picks up the tab style. Swiping is turned off, so tabs change only
 * through the indicator, and each change calls onTabSelected. Activity results are handled here
 * first and then passed on to the fragment of the current tab.
 */
package com.solvinia.android.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.view.CachedFragmentPagerAdapter;
import com.solvinia.android.view.SolviniaViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;

/**
 * 带TAB导航的Fragment
 *
 * 可以根据需求，对默认的TAB样式进行更改
 */
public abstract class TabFragment extends ControlFragment {
    protected SolviniaViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;

    protected void onTabSelected (int position) {

    }

    @Override
    protected LayoutInflater configureLayoutInflater(LayoutInflater layoutInflater) {
        // Wraps the activity in tab_theme so every view inflated for this fragment uses that
        // theme.
        return layoutInflater.cloneInContext(new ContextThemeWrapper(getActivity(), AppResourceIds.Style.tab_theme));
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Reset the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            Field childMgr = Fragment.class.getDeclaredField("mChildFragmentManager");
            childMgr.setAccessible(true);
            // Uses reflection on a private field of the support Fragment class; a missing field or
            // denied access is rethrown as a RuntimeException.
            childMgr.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    protected int getInflateLayout() {
        return AppResourceIds.Layout.fragment_tab;
    }

    @Override
    protected void setUpView(View view) {
        // Uses the child fragment manager, so the tab fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (SolviniaViewPager) view.findViewById(AppResourceIds.Id.view_pager);
        viewPager.setSwipeEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the pager still receives it.
                return false;
            }
        });
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(AppResourceIds.Id.tab_indicator);
        indicator.setViewPager(viewPager);
        // Tab selection is observed through the indicator, which is now bound to the pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected Fragment getCurrentFragment() {
        // Null until setUpView has built the pager and adapter; after that it is the cached
        // fragment at the pager's current index.
        return pagerAdapter != null && viewPager != null ? pagerAdapter.getCachedFragment(viewPager.getCurrentItem()) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getCurrentFragment();
        if ( fragment != null ) {
            // Forwarded after super, which has already cleared the for-result flag and passed the
            // result to this fragment's controllers.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class TabPagerAdapter extends CachedFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment createFragment(int index) {
        	// Delegates page creation to the outer fragment's createFragment.
        	return TabFragment.this.createFragment(index);
        }

        @Override
        public CharSequence getPageTitle (int position) {
            // The modulo keeps the index inside the title array; with three titles, position 4
            // maps to title 1.
            return AppContextHolder.getContext().getString(getTitleResIds()[position % getTitleResIds().length]);
        }

        @Override
        public int getCount() {
            // There is one page per title resource id, so the title array sets the number of tabs.
            return getTitleResIds().length;
        }

    }

    protected abstract Fragment createFragment(int index);

    protected abstract int[] getTitleResIds();

}
