/*
 * Splits a list of service shops into pages of four, wraps each page in a ShopGridLayout and shows
 * them in a ViewPager with an index indicator. The container size is fixed once at construction
 * from the screen width; setShops copies the list and calls populatePages, which builds every page
 * up front and installs a fresh adapter and page listener. The pages list is shared by the adapter
 * and the listener.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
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
import com.solvinia.market.bean.ServiceShopBean;
import com.solvinia.market.util.ImageIndexUtil;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPagerLayout extends RelativeLayout {

	protected Context context;
	private List<ServiceShopBean> shops;
	private List<View> pages;
	private ViewPager viewPager;
	private RelativeLayout adContainer;
	private LinearLayout indexContainer;
	private ImageIndexUtil indexIndicator;

	/**
	 * Shops per page, matching the two-by-two card grid built by each ShopGridLayout.
	 */
	private int pageSize = 4;
	private int pageHeight;

	private LayoutInflater inflater;
	private ViewGroup rootView;

	public ShopPagerLayout(Context context) {
		super(context);
		shops = new ArrayList<ServiceShopBean>();
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		rootView = (ViewGroup) inflater.inflate(R.layout.market_goodshop_control_layout, this);
		this.initView();
	}

	private void initView() {
		adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
		// For a 1080px screen where 22dp is 66px: width 1014, page height 1014 / 1.6 = 633,
		// container height 633 + 45 = 678.
		int screenWidth = (int) (ScreenUtils.getScreenSize(AppContextHolder.getAppContext())[0] - ScreenUtils.dipToPx(22,
				AppContextHolder.getAppContext()));
		pageHeight = (int) (screenWidth / 1.6);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, pageHeight + (int) ScreenUtils.dipToPx(15,
						AppContextHolder.getAppContext()));
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		adContainer.setLayoutParams(layoutParams);
		indexContainer = (LinearLayout) rootView.findViewById(R.id.ad_img_index);
		indexIndicator = new ImageIndexUtil(AppContextHolder.getAppContext());
		indexContainer.addView(indexIndicator);
	}

	private void populatePages() {
		// An empty list returns before pages exist; setShops never reaches here with one, since it
		// hides the layout instead.
		if (shops.size() == 0)
			return;
		pages = new ArrayList<View>();
		int pageCount;
		// Rounds up: 1 to 3 shops give one page, 8 give two, and 9 give three with one shop on the
		// last page.
		if (shops.size() < pageSize) {
			pageCount = 1;
		} else {
			if (shops.size() % pageSize > 0) {
				pageCount = shops.size() / pageSize + 1;
			} else {
				pageCount = shops.size() / pageSize;
			}
		}
		for (int i = 0; i < pageCount; i++) {
			ArrayList<ServiceShopBean> pageShops;
			if(i == pageCount -1){
				pageShops = new ArrayList<ServiceShopBean>(shops.subList(pageSize * i, shops.size()));
			} else {
				pageShops = new ArrayList<ServiceShopBean>(shops.subList(pageSize * i, pageSize * (i + 1)));
			}
			// The page height is passed on, though card sizes inside come from the adapter's own
			// width calculation.
			ShopGridLayout shopLayout = new ShopGridLayout(getContext(), pageShops, pageHeight);
			pages.add(shopLayout);
		}


		ShopPagerAdapter adapter = new ShopPagerAdapter();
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
		if (shops != null) {
			indexIndicator.setCount(pages.size());
			// The indicator appears only with more than one page.
			if (pageCount <= 1) {
				indexContainer.setVisibility(View.GONE);
			} else {
				indexContainer.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setShops(List<ServiceShopBean> shops) {
		// A null or empty list hides the layout and keeps any pages from an earlier call.
		if (!CollectionUtils.isEmpty(shops)) {
			this.setVisibility(View.VISIBLE);
			this.shops = new ArrayList<ServiceShopBean>();
			this.shops.addAll(shops);
			populatePages();
		} else {
			this.setVisibility(View.GONE);
		}
	}

	class ShopPagerAdapter extends PagerAdapter {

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
			// Stored pages are re-added rather than rebuilt; destroyItem only detaches them from
			// the pager.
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
