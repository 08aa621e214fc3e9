package com.solvinia.android.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pager adapter that remembers the fragments it creates so they can be looked up by position.
 *
 */

public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Keys are held weakly by the map; cachedPositions keeps each Integer key referenced so entries stay.
	 */
	private WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<Integer, Fragment>();
	private final Set<Integer> cachedPositions = new HashSet<Integer>();
	
	public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = createFragment(position);
		// Every call creates a fresh fragment and replaces the entry for that position.
		Integer key = Integer.valueOf(position);
		cachedPositions.add(key);
		fragmentCache.put(key, fragment);
		
		return fragment;
	}
	
	public abstract Fragment createFragment(int position);
	
	public Fragment getCachedFragment(int position) {
		// This returns null for a position never created.
		return this.fragmentCache.get(position);
	}
}
