/*
 * Splits a list of apps into pages of up to eight, wraps each page in an AppInforGridLayout and
 * shows the pages in a ViewPager with an index indicator. setAppInfos copies the list and calls
 * populatePages, which sizes the container, builds every page up front and installs a fresh
 * adapter and page listener. The pages list is the state shared by the adapter, the listener and
 * refreshPages. The fragment must be set before setAppInfos, because each page receives it only
 * when built.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.market.util.ImageIndexUtil;
import com.solvinia.oa.approve.bean.AppInfo;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class AppInforPagerLayout extends RelativeLayout {
	protected Context context;
	public List<AppInfo> appInfos;
	private List<View> pages;
	private ViewPager viewPager;
	private RelativeLayout adContainer;
	private LinearLayout indexContainer;
	private ImageIndexUtil indexIndicator;

	/**
	 * Apps per page; the page count and the sublist bounds below both derive from it.
	 */
	private int pageSize = 8;
	private int pageHeight;

	private LayoutInflater inflater;
	private ViewGroup rootView;
	private Fragment fragment;

	public AppInforPagerLayout(Context context) {
		super(context);
		appInfos = new ArrayList<AppInfo>();
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		rootView = (ViewGroup) inflater.inflate(R.layout.market_appinfor_layout, this);
		this.initView();
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	private void initView() {
		adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		indexContainer = (LinearLayout) rootView.findViewById(R.id.ad_img_index);
		indexIndicator = new ImageIndexUtil(AppContextHolder.getAppContext());
		indexContainer.addView(indexIndicator);
	}

	private void populatePages() {
		if (appInfos.size() == 0){
			return;
		}else{
			int screenWidth = ScreenUtils.getScreenSize(AppContextHolder.getAppContext())[0];
			RelativeLayout.LayoutParams layoutParams;
			// More than four apps get twice the single-row height. For a 1080px screen where 10dp
			// is 30px: (1080 − 30) / 4 = 262 by integer division, × 1.2 × 2 = 628.8, cast to 628;
			// with four or fewer apps 1080 / 4 × 1.2 = 324.
			if(appInfos.size()>4){
				pageHeight = (int)((screenWidth- (int) ScreenUtils.dipToPx(10, AppContextHolder.getAppContext())) / 4 * 1.2 * 2);
				layoutParams = new RelativeLayout.LayoutParams(screenWidth, pageHeight);
			}else{
				pageHeight = (int) (screenWidth  / 4 * 1.2);
				layoutParams = new RelativeLayout.LayoutParams(screenWidth, pageHeight);
			}
			adContainer.setLayoutParams(layoutParams);
		}
		
		pages = new ArrayList<View>();
		int pageCount;
		// Rounds up: 1 to 7 apps give one page, 16 give exactly 2, and 17 give 3 with a single app
		// on the last page.
		if (appInfos.size() < pageSize) {
			pageCount = 1;
		} else {
			if (appInfos.size() % pageSize > 0) {
				pageCount = appInfos.size() / pageSize + 1;
			} else {
				pageCount = appInfos.size() / pageSize;
			}
		}
		for (int i = 0; i < pageCount; i++) {
			ArrayList<AppInfo> infos;
			// The last page takes whatever remains so its end index never passes the list size.
			if(i==pageCount-1){
				infos = new ArrayList<AppInfo>(appInfos.subList(pageSize * i, appInfos.size()));
			}else{
				infos = new ArrayList<AppInfo>(appInfos.subList(pageSize * i, pageSize * (i + 1)));
			}
			AppInforGridLayout appLayout = new AppInforGridLayout(
					getContext(), infos);
			appLayout.setFragment(fragment);
			pages.add(appLayout);
		}

		AppInforPagerAdapter adapter = new AppInforPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				indexIndicator.setCurrentIndex(pos % pages.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		indexIndicator.setCurrentIndex(0);
		if (appInfos != null) {
			indexIndicator.setCount(pages.size());
			// The indicator is shown only when there is more than one page to move between.
			if (pageCount <= 1) {
				indexContainer.setVisibility(View.GONE);
			} else {
				indexContainer.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setAppInfos(List<AppInfo> infors) {
		// A null or empty list hides the whole layout and keeps any pages built earlier; a
		// non-empty list rebuilds every page.
		if (!CollectionUtils.isEmpty(infors)) {
			this.setVisibility(View.VISIBLE);
			appInfos = new ArrayList<AppInfo>();
			appInfos.addAll(infors);
			populatePages();
		} else {
			this.setVisibility(View.GONE);
		}
	}

	public void refreshPages() {
		if (!CollectionUtils.isEmpty(pages)) {
			for (View view : pages) {
				// The cast holds because populatePages only ever adds AppInforGridLayout pages.
				if (view != null) {
					((AppInforGridLayout) view).refreshAdapter();
				}
			}
		}
	}

	class AppInforPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Pages are built once and reused: this re-adds the stored view, and destroyItem only
			// detaches it, leaving it in pages.
			View page = null;
			if (pages.get(position) != null) {
				page = pages.get(position);
			}
			((ViewPager) view).addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

	}

}
