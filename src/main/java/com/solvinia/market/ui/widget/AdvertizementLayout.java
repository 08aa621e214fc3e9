/*
 * Shows a horizontally cycling ad banner on an InfiniteGallery with a page indicator, and opens an
 * ad detail screen when an image is tapped. setAdData copies the beans' image URLs and rebuilds
 * the adapter through initGallery; the adapter reports an endless count when there is more than
 * one image and maps every position back to an image by modulo. A Handler posts autoScrollTask
 * every 3000 ms to advance the gallery by one item; pressing on the gallery cancels it and lifting
 * the finger restarts it. Only the one-argument constructor inflates the layout and sets up the
 * views; the other two leave the fields unset.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.market.bean.MarketAdvertizementBean;
import com.solvinia.market.ui.ActSolviniaMarketAdvertizement;
import com.solvinia.market.ui.MarketAdvertizementFragment;
import com.solvinia.market.util.ImageIndexUtil;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/** 首页滚动图片广告栏 */
public class AdvertizementLayout extends RelativeLayout {

	/**
	 * Not assigned by any constructor shown.
	 */
	protected Context context;
	private LayoutInflater inflater;
	private ViewGroup rootView;
	// 控制显示区域
	private RelativeLayout adContainer;
	private InfiniteGallery gallery;
	private LinearLayout indexLayout;
	private ImageIndexUtil indexIndicator;

	private GalleryAdapter adapter;
	/**
	 * Image URLs in ad order; adapter positions and adBeans lookups both index into it modulo its
	 * size.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Updated on each selection but not read elsewhere in this class.
	 */
	private int currentPosition = 0;

	// 自动滚动
	private Handler handler;
	private final int intervalMillis = 3000; // 间隔
	private ArrayList<String> listImgUrl = new ArrayList<String>();
	/**
	 * Set while a task is pending or running, so repeated startAutoScroll calls do not post a
	 * second task.
	 */
	private boolean scrolling = false;

	// 点击图片出现详情：广告链接和广告标题
	private List<MarketAdvertizementBean> adBeans = new ArrayList<MarketAdvertizementBean>();

	public AdvertizementLayout(Context context) {
		super(context);
		// Inflates with the application context from AppContextHolder, not the context passed in,
		// and attaches the layout to this view.
		this.inflater = LayoutInflater.from(AppContextHolder.getContext());
		rootView = (ViewGroup) inflater.inflate(
				R.layout.advertisement_control_layout, this);
		// initViews must come first because initGallery uses the gallery and the index indicator
		// it creates.
		initViews();
		initGallery();
	}

	public AdvertizementLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvertizementLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initViews() {
		adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
		// 宽度为手机屏幕，高度固定
		RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenSize(AppContextHolder.getContext())[0],
				(int) ScreenUtils.dpToPx(92,
						AppContextHolder.getContext()));
		// Banner width equals the screen width and height is a fixed 92 dp converted to pixels.
		adContainer.setLayoutParams(firstParams);
		gallery = (InfiniteGallery) rootView.findViewById(R.id.vPager_ads);
		handler = new Handler();
		initListeners();
		indexLayout = (LinearLayout) rootView.findViewById(R.id.ad_img_index);
		indexIndicator = new ImageIndexUtil(AppContextHolder.getContext());
		indexLayout.addView(indexIndicator);
	}

	private void initGallery() {
		// A new adapter on every call, because GalleryAdapter sizes its view cache to the URL
		// count at construction.
		adapter = new GalleryAdapter();
		adapter.notifyDataSetChanged();
		gallery.setAdapter(adapter);
		currentPosition = 0;
		startAutoScroll();
		indexIndicator.setCurrentIndex(0);

		if (imageUrls != null) {
			indexIndicator.setCount(imageUrls.size());
			// Receives the image count; autoScrollTask keeps running only while
			// getInitialPosition() is above 1.
			gallery.setInitialPosition(imageUrls.size());
			// A single image or none needs no page indicator.
			if (imageUrls.size() <= 1) {
				indexLayout.setVisibility(View.GONE);
			} else {
				indexLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setAdData(List<MarketAdvertizementBean> newData) {
		// Null or empty input hides the banner and keeps the previous images and beans.
		if (!CollectionUtils.isEmpty(newData)) {
			imageUrls.clear();
			adBeans.clear();
			adBeans.addAll(newData);
			for (MarketAdvertizementBean marketAdvertizementBean : newData) {
				imageUrls.add(marketAdvertizementBean.getAc_pic());
			}
			// 复制图片
			copyUrls(imageUrls);
			initGallery();
			setVisibility(View.VISIBLE);

		} else {
			setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the gallery position to a dot index; with 3 images, position 7 lights dot
				// 1.
				indexIndicator.setCurrentIndex(position % imageUrls.size());
				currentPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 图片点击进入详情页
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same modulo picks the bean whose link and title are passed as extras to the
				// detail screen.
				if (adBeans.get(position % imageUrls.size()) != null) {
					Intent advertizement = new Intent(getContext(),
							ActSolviniaMarketAdvertizement.class);
					advertizement.putExtra(
							MarketAdvertizementFragment.advLinkKey,
							adBeans.get(position % imageUrls.size())
									.getAc_link());
					advertizement.putExtra(
							MarketAdvertizementFragment.advTitleKey,
							adBeans.get(position % imageUrls.size())
									.getAc_title());
					getContext().startActivity(advertizement);
				}
			}

		});
		gallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing pauses the auto-scroll; up, cancel and outside restart it, and
				// returning false lets the gallery still handle the swipe or click.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopAutoScroll(); // 按住时停止自动滚动
					break;

				case MotionEvent.ACTION_UP:
					startAutoScroll();
					break;
				case MotionEvent.ACTION_CANCEL:
					startAutoScroll();
					break;
				case MotionEvent.ACTION_OUTSIDE:
					startAutoScroll();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public ArrayList<String> copyUrls(List<String> imgUrl) {
		listImgUrl.clear(); // 先清空
		for (int i = 0; i < imgUrl.size(); i++) {
			listImgUrl.add(imgUrl.get(i)); // 复制图片列表地址
		}
		return listImgUrl;
	}

	/**
	 * Supplies one cached view per image index and repeats them across all positions.
	 */
	class GalleryAdapter extends BaseAdapter {

		/**
		 * One slot per image index, filled lazily so each image is inflated and loaded once per
		 * adapter.
		 */
		View[] itemViews;

		public GalleryAdapter() {
			if (imageUrls != null) {
				itemViews = new View[imageUrls.size()];
			}
		}

		@Override
		public int getCount() {
			if (imageUrls == null) {
				return 0;
			}
			// Integer.MAX_VALUE lets the gallery scroll without end when there are two or more
			// images; one image gives a count of 1.
			return imageUrls.size() > 1 ? Integer.MAX_VALUE : imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With 3 images, positions 1, 4 and 7 all map to slot 1, so they share one view and a
			// single image load.
			if (itemViews[position % imageUrls.size()] == null) {
				itemViews[position % imageUrls.size()] = (LinearLayout) inflater
						.inflate(R.layout.image_of_home_gallery_item, null);
				ImageView imgView = (ImageView) itemViews[position
						% imageUrls.size()]
						.findViewById(R.id.img_home_gallery);

				ImageOptionsManager.getInstance().getImageLoader()
						.displayImage(
								imageUrls.get(position % imageUrls.size()),
								imgView,
								ImageOptionsManager.getInstance()
										.getPlainOptions(), null);
			}
			return itemViews[position % imageUrls.size()];
		}

	}

	/**
	 * The flag is set even when nothing is posted, so a later call does not stack a second task.
	 */
	public void startAutoScroll() {
		if (!scrolling) {
			handler.postDelayed(autoScrollTask, intervalMillis);
		}
		scrolling = true;
	}

	public void stopAutoScroll() {
		// Removes any pending task before clearing the flag, so the next start posts exactly one
		// task.
		handler.removeCallbacks(autoScrollTask);
		scrolling = false;
	}

	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// The right key press after the synthetic scroll moves the gallery to the next item,
			// and the task then reposts itself every 3000 ms.
			if (gallery.getInitialPosition() > 1) {
				gallery.onScroll(null, null, 1, 0);
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				handler.postDelayed(autoScrollTask, intervalMillis);
			} else {
				// Clearing the flag lets a later startAutoScroll post the task again.
				scrolling = false;
			}
		}
	};
}
