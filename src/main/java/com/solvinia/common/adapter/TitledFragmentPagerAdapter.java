/*
 * Pages through fragments built by the subclass's createFragment, with the page count and each tab
 * title taken from the titles array, so position i shows titles[i] and the array length sets how
 * many pages exist.
 */
package com.solvinia.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class TitledFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    
    public TitledFragmentPagerAdapter( FragmentManager fm, String[] titles ) {
        super( fm );
        this.titles = titles;
    }
    
    public abstract Fragment createFragment( int position );

    @Override
    public Fragment getItem( int position ) {
        return createFragment( position );
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public CharSequence getPageTitle( int position ) {
        return this.titles[position];
    }

}
