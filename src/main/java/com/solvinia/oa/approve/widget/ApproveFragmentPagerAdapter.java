/*
 * Shows a fixed list of Fragments as ViewPager pages, and the same object listens for that pager's
 * page changes. The constructor registers the adapter as both adapter and listener.
 * instantiateItem adds a fragment to the FragmentManager the first time it is needed, then places
 * the fragment's root view in the pager. On each page selection, the previous page's fragment is
 * paused, the new one is resumed if it has been added, and currentPage is updated. The selection
 * is then forwarded to the optional PageChangeListener.
 */
package com.solvinia.oa.approve.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ApproveFragmentPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {

	/**
	 * Titles are picked by position modulo the array length, so with four titles position 5 gets
	 * the second title and any page count is safe.
	 */
	private static final String[] titles = new String[] { "待办", "已办", "已撤销",
			"已暂缓" };
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private int currentPage = 0;
	private ViewPager pager;
	private PageChangeListener listener;

	public ApproveFragmentPagerAdapter(FragmentManager fragmentManager,
			ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.pager = viewPager;
		// Registration happens in the constructor, so the fragments list must already be set and
		// populated, because the pager may query getCount right away.
		this.pager.setAdapter(this);
		this.pager.setOnPageChangeListener((ViewPager.OnPageChangeListener) this);

	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the fragment's root view as the page key, so an identity check
		// against the view is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the fragment stays added, so returning to this page reuses
		// the same view without a new transaction.
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction
					.add(fragment, fragment.getClass().getSimpleName());
			transaction.commit();
			// commit alone runs later; executing it now makes the fragment create its view, so
			// getView() below is not null the first time.
			fragmentManager.executePendingTransactions();
		}
		// A view that is still attached keeps its parent, and adding a child that already has a
		// parent throws, so it is added only when detached.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public PageChangeListener getListener() {
		return listener;
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (listener != null)
			listener.onScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage starts at 0, so the first selection pauses the fragment at index 0 even if
		// it was never resumed here.
		fragments.get(currentPage).onPause();
		if (fragments.get(position).isAdded()) {
			fragments.get(position).onResume();
		}
		currentPage = position;
		if (listener != null)
			listener.onSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onScrollStateChanged(state);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position % titles.length];
	}

	/**
	 * Every callback is an empty default, so a subclass overrides only the events it cares about.
	 */
	static class PageChangeListener {
		public void onScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onSelected(int position) {

		}

		public void onScrollStateChanged(int state) {

		}
	}

}
