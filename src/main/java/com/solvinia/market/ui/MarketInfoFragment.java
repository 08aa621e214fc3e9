/*
 * Hosts the market info section as five swipeable tabs, each a MarketInfoListFragment limited to
 * one category. setUpView builds a TabPagerAdapter on the child fragment manager, sets it on the
 * ViewPager, and then binds the tab strip to that pager. The adapter creates each tab's list only
 * when it is first needed and keeps it in a field. It sets the category before the fragment first
 * reaches the pager, and getPageTitle supplies the tab labels.
 */
package com.solvinia.market.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.wediget.PagerSlidingTabStrip;
import com.huhoochat.R;

public class MarketInfoFragment extends ControlFragment {

    /**
     * Must equal the length of TAB_TITLES and the number of cases in getItem; a larger count would
     * make getPageTitle read past the end of the array.
     */
    private static int TAB_COUNT = 5;

    /**
     * Position order is fixed: 0 all, 1 notices, 2 news, 3 activities, 4 policies. The switch in
     * getItem uses this same order.
     */
    private static String[] TAB_TITLES = new String[]{"全部", "公告", "新闻", "活动", "政策"};

    private ImageView backButton = null;
    private TextView titleView = null;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;

    private MarketInfoListFragment allFragment = null;
    private MarketInfoListFragment noticeFragment = null;
    private MarketInfoListFragment newsFragment = null;
    private MarketInfoListFragment activityFragment = null;
    private MarketInfoListFragment policyFragment = null;


    @Override
    protected int getInflateLayout() {
        return R.layout.market_frag_info;
    }

    @Override
    protected void setUpView(View root) {

        backButton = (ImageView) root.findViewById(R.id.id_back);
        setBackButton(backButton);
        titleView = (TextView) root.findViewById(R.id.id_title);
        titleView.setText(R.string.market_info);

        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tab_market_info);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        // The child fragment manager makes the tab lists children of this fragment, so their
        // lifecycle follows this screen.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager does not already hold a
            // fragment for that position. The cached fields make any repeat call return the same
            // instance, which already carries its category. A position outside 0 to 4 matches no
            // case and returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if( allFragment == null ){
                        allFragment = new MarketInfoListFragment();
                        allFragment.setCategory(MarketInfoListFragment.CATEGORY_ALL);
                    }
                    fragment = allFragment;
                    break;

                case 1:
                    if( noticeFragment == null ){
                        noticeFragment = new MarketInfoListFragment();
                        noticeFragment.setCategory(MarketInfoListFragment.CATEGORY_NOTICE);
                    }

                    fragment = noticeFragment;
                    break;

                case 2:
                    if( newsFragment == null ){
                        newsFragment = new MarketInfoListFragment();
                        newsFragment.setCategory(MarketInfoListFragment.CATEGORY_NEWS);
                    }

                    fragment = newsFragment;
                    break;

                case 3:
                    if( activityFragment == null ){
                        activityFragment = new MarketInfoListFragment();
                        activityFragment.setCategory(MarketInfoListFragment.CATEGORY_ACTIVITY);
                    }

                    fragment = activityFragment;
                    break;

                case 4:
                    if( policyFragment == null ){
                        policyFragment = new MarketInfoListFragment();
                        policyFragment.setCategory(MarketInfoListFragment.CATEGORY_POLICY);
                    }

                    fragment = policyFragment;
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

}
