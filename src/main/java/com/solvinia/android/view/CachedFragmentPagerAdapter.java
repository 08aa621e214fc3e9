package com.solvinia.android.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.WeakHashMap;

/**
 * Pager adapter that remembers the fragments it creates so they can be looked up by position.
 *
 */

public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Keys are held weakly, so an entry can drop out once its Integer key is no longer referenced.
	 */
	private WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<Integer, Fragment>();
	
	public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = createFragment(position);
		// Every call creates a fresh fragment and replaces the entry for that position.
		fragmentCache.put(position, fragment);
		
		return fragment;
	}
	
	public abstract Fragment createFragment(int position);
	
	public Fragment getCachedFragment(int position) {
		// This returns null for a position never created or one already dropped.
		return this.fragmentCache.get(position);
	}
}
