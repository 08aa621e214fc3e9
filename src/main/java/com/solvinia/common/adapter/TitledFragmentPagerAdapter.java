package com.solvinia.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.p;

/**
 * Both the page count and the titles come from the titles array, so its length fixes how many
 * fragments are created.
 */
public abstract class TitledFragmentPagerAdapter extends p {

    private String[] titles;
    
    public TitledFragmentPagerAdapter( m fm, String[] titles ) {
        super( fm );
        this.titles = titles;
    }
    
    public abstract Fragment createFragment( int position );

    @Override
    public Fragment a( int position ) {
        return createFragment( position );
    }

    @Override
    public int b() {
        return this.titles.length;
    }

    @Override
    public CharSequence c( int position ) {
        return this.titles[position];
    }

}
