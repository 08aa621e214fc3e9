/*
 * Emoticon picker panel: a ViewPager of grid pages built from a list of Emoticon, by default
 * EmoticonRegistry.emoticonList, with a row of page-indicator dots below. Nothing is built until
 * ensureInitialized or setEmoticons calls initView, and setEmoticons given a different list
 * rebuilds the adapter and the dots. EmoticonPagerAdapter puts an empty placeholder page at each
 * end, and onPageSelected bounces off them, so real page k sits at pager position k + 1. Each grid
 * page's EmoticonAdapter covers a slice of the list. Cell clicks reach OnEmoticonListener through
 * onItemClick, with -1 meaning delete, and releasing a touch dismisses the lazily built preview
 * PopupWindow.
 */
package com.solvinia.chat.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvinia.android.util.Logger;
import com.solvinia.chat.util.Emoticon;
import com.solvinia.chat.util.EmoticonRegistry;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.List;

public class MMFlipper extends LinearLayout {
	/**
	 * Normal mode: 7 columns and 20 emoticons per page, plus a 21st delete cell, which fills three
	 * rows of 7.
	 */
	private final static int COLUMNS = 7;
	private final static int ITEMS_PER_PAGE = 20;

	/**
	 * GIF mode: 4 columns and 8 per page, with no delete cell because EmoticonAdapter.getCount
	 * returns only the slice size.
	 */
	private final static int GIF_COLUMNS = 4;
	private final static int GIF_ITEMS_PER_PAGE = 8;

	private ViewPager pager;
	
	private LinearLayout indicatorGroup;
	
	private EmoticonPagerAdapter pagerAdapter;
	
	private PopupWindow previewWindow;
	private TextView previewText;
	private ImageView previewImage;
	/**
	 * Installed into the ViewPager by reflection in initView.
	 */
	private DurationScroller scroller;

	/**
	 * Index of the highlighted dot in indicatorGroup, always pager position minus 1 because of the
	 * leading placeholder page.
	 */
	private int selectedIndex = 0;

	/**
	 * Set at the start of initView so that ensureInitialized builds the views only once.
	 */
	private boolean initialized = false;

    /**
     * setEmoticons compares against this by reference, not by content.
     */
    private List<Emoticon> emoticons = EmoticonRegistry.emoticonList;
    private View previewView;
	
	private OnEmoticonListener listener;

	/**
	 * Selects column count, items per page and cell height, and is reported to the listener with
	 * each pick.
	 */
	private boolean gifMode = false;

	public MMFlipper(Context context) {
		super(context);
	}

	public MMFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi") public MMFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void ensureInitialized() {
		if (!initialized) {
			initView();
		}
	}

	private int getItemsPerPage() {
		if (!gifMode) {
			return ITEMS_PER_PAGE;
		}
		return GIF_ITEMS_PER_PAGE;
	}

	private int getColumnCount() {
		if (!gifMode) {
			return COLUMNS;
		}
		return GIF_COLUMNS;
	}

	private void initView() {
		Logger.log("MMFlipper", "initView");
		initialized = true;
		setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));

		// Example: 45 emoticons at 20 per page give ceil(2.25) = 3 pages. An empty or null list
		// gives 0 pages, though the adapter still holds the two placeholders.
		int pageCount = (int) Math.ceil(getEmoticonCount() * 1.0 / getItemsPerPage());
		int innerPadding = getResources().getDimensionPixelSize(R.dimen.gridview_space);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.chat_view_mmflipper, null);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		pager = (ViewPager) root.findViewById(R.id.viewPager);
		pagerAdapter = new EmoticonPagerAdapter(pageCount);
		pager.setAdapter(pagerAdapter);
		// Reflection swaps the pager's private mScroller for a DurationScroller with an overshoot
		// interpolator; if the field is not found, the exception is printed and the default
		// scroller stays.
		try {
			{
				// replace the pager's internal scroller with one using an overshoot interpolator
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				scroller = new DurationScroller(pager.getContext(), new OvershootInterpolator());
				field.set(pager, scroller);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		indicatorGroup = (LinearLayout) root.findViewById(R.id.group_indexer);
		indicatorGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		// One dot per real page, with the first highlighted to match selectedIndex 0.
		for (int i = 0; i < pageCount; i++) {
			ImageView indicator = new ImageView(getContext());
			indicator.setPadding(innerPadding, 0, 0, innerPadding);
			indicator.setImageResource(i == 0 ? R.drawable.img_face_group_selected : R.drawable.img_face_group_unselected);
			indicatorGroup.addView(indicator);
		}
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// the first and last pages are empty placeholders; bounce back to the neighbouring page
				if (pager.getAdapter().getCount() <= 2) {
					return;
				}
				// Landing on placeholder 0 moves to 1, and landing on the trailing placeholder
				// moves back one. For example, with 3 pages the count is 5 and position 4 goes to
				// 3.
				if (position == 0) {
                    pager.setCurrentItem(position + 1, true);
				} else if (position == pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(position - 1, true);
				} else {
					try {
						{
							ImageView oldView = (ImageView) indicatorGroup.getChildAt(selectedIndex);
							oldView.setImageResource(R.drawable.img_face_group_unselected);
							// Pager position 3 maps to dot 2; any failure while swapping dot
							// images is caught and printed.
							selectedIndex = position - 1;
							ImageView newView = (ImageView) indicatorGroup.getChildAt(selectedIndex);
							newView.setImageResource(R.drawable.img_face_group_selected);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Starts on position 1, the first real page, instead of the leading placeholder.
		pager.setCurrentItem(1);
	}

	public void setEmoticons(List<Emoticon> emoticons, boolean gifMode) {
		// Passing the same list instance returns at once, so gifMode is not changed either.
		if (this.emoticons == emoticons) {
			return;
		}
		this.emoticons = emoticons;

		this.gifMode = gifMode;
		// Before the first build, initView builds everything directly from the new list and mode.
		if (!initialized) {
			initView();
			return;
		}

		Logger.log("MMFlipper", "reArraygePage");
		int pageCount = (int) Math.ceil(getEmoticonCount() * 1.0 / getItemsPerPage());
		int innerPadding = getResources().getDimensionPixelSize(R.dimen.gridview_space);

		// A fresh adapter is built rather than refreshing the old one; its lastCount is taken from
		// the new list at construction.
		pagerAdapter = new EmoticonPagerAdapter(pageCount);
		pager.setAdapter(pagerAdapter);

		// The dots are rebuilt and selectedIndex reset so the first dot matches pager position 1.
		indicatorGroup.removeAllViews();
		selectedIndex = 0;
		for (int i = 0; i < pageCount; i++) {
			ImageView indicator = new ImageView(getContext());
			indicator.setPadding(innerPadding, 0, 0, innerPadding);
			indicator.setImageResource(i == 0 ? R.drawable.img_face_group_selected : R.drawable.img_face_group_unselected);
			indicatorGroup.addView(indicator);
		}
		pager.setCurrentItem(1);
	}

	public void setListener(OnEmoticonListener listener) {
		this.listener = listener;
	}

	protected void onBackRequested() {
		if (listener != null) {
			listener.onBack();
		}
	}

	protected void onEmoticonSelected(Emoticon emo) {
		if (listener != null) {
			listener.onEmoticonPicked(emo, gifMode);
		}
	}

	/**
	 * position is an absolute index into emoticons (offset + cell) or -1 for delete. An index out
	 * of range is caught, and the method returns false.
	 */
	protected boolean onItemClick(int position) {
		try {
			if (position == -1) {
				onBackRequested();
				return true;
			} else {
				Emoticon emo = emoticons.get(position);
				if(emo != null) {
					onEmoticonSelected(emo);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * showAsDropDown offsets from the anchor's bottom-left, so the popup is centred over the
	 * anchor and placed above it. For an anchor of 100x100 and a preview of 160x120, x = -30 and y
	 * = -100 - 120 = -220. The label is the emoticon code with colons removed.
	 */
	protected void showPreview(View anchor, int position) {
		try {
            Emoticon emo = emoticons.get(position);
			if (emo != null) {
				Drawable drawable = getContext().getResources().getDrawable(emo.getResId());
                View previewView = getPreviewView();
				previewImage.setImageDrawable(drawable);
				previewText.setText(emo.getCode().replace(":", ""));
				
				// The view is measured without constraints so its own size is known before the
				// popup is positioned.
				previewView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int x = (anchor.getWidth() - previewView.getMeasuredWidth()) / 2;
				int y = -anchor.getHeight() - previewView.getMeasuredHeight();
				getPreviewWindow(previewView).showAsDropDown(anchor, x, y);
				getPreviewWindow(previewView).update();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * position is ignored; the shared popup is closed only if it is showing.
	 */
	private void dismissPreview(int position) {
		if (previewWindow != null && previewWindow.isShowing()) {
			previewWindow.dismiss();
		}
	}
	
	/**
	 * A null list counts as zero emoticons.
	 */
	protected int getEmoticonCount() {
		return emoticons != null ? emoticons.size() : 0;
	}

	/**
	 * Pager positions 0 and getCount() - 1 are placeholders. Page views are cached in pageViews by
	 * position and reused across instantiate and destroy calls, unless a notifyDataSetChanged pass
	 * is running.
	 */
	private class EmoticonPagerAdapter extends PagerAdapter {
		private boolean reset = false;
		private int pageCount;
		private SparseArray<View> pageViews = new SparseArray<View>();
		/**
		 * Taken from the list at construction and used to size the short last page.
		 */
		private int lastCount = MMFlipper.this.getEmoticonCount();

		private EmoticonPagerAdapter(int pageCount) {
			this.pageCount = pageCount;
		}

		@Override
		public int getCount() {
			// Two extra positions for the leading and trailing placeholder pages.
			return pageCount + 2;
		}
		
		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == (View) paramObject;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (pageViews.get(position) == null) {
				createPage(position);
			}
			container.addView(pageViews.get(position), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return pageViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays cached, except during a reset pass, when it
			// is dropped so that it is rebuilt.
			container.removeView(pageViews.get(position));
			if (this.reset) {
				pageViews.remove(position);
			}
		}

		private View createPage(int position) {
			if (position == 0 || position == getCount() - 1) {
				return createEmptyPage(position);
			}
			return createGridPage(position - 1, position);
		}
		
		private View createGridPage(int index, int position) {
			// First list index for the page: itemsPerPage * index, so page index 2 in normal mode
			// starts at 40.
			int i = index == 0 ? 0 : MMFlipper.this.getItemsPerPage() * index;
			int maxCountForPage = MMFlipper.this.getItemsPerPage();
			int curCountForPage = 0;
			// The last page holds lastCount % itemsPerPage emoticons, for example 45 % 20 = 5. A
			// remainder of 0 means the last page is full.
			if (index == pageCount - 1 && (curCountForPage=lastCount % MMFlipper.this.getItemsPerPage()) != 0) {
				maxCountForPage = curCountForPage;
			}
			
			View view;
			{
				GridView grid = new GridView(MMFlipper.this.getContext());
				grid.setNumColumns(getColumnCount());
				grid.setPadding(MMFlipper.this.getResources().getDimensionPixelSize(R.dimen.gridview_space), 0, 0, 0);
				grid.setVerticalSpacing((int) ScreenUtils.dpToPx(MMFlipper.this.getResources()
		       			.getDimensionPixelSize(R.dimen.gridview_space), MMFlipper.this.getContext()));
				grid.setHorizontalSpacing((int) ScreenUtils.dpToPx(MMFlipper.this.getResources()
						.getDimensionPixelSize(R.dimen.gridview_space), MMFlipper.this.getContext()));
				grid.setCacheColorHint(Color.TRANSPARENT);
				grid.setAdapter(new EmoticonAdapter(i, maxCountForPage));
				grid.setSelector(getResources().getDrawable(android.R.color.transparent)); 
				grid.setFocusable(true);
				
				LinearLayout container = new LinearLayout(MMFlipper.this.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				container.addView(grid, params);
				view = container;
			}
			pageViews.put(position, view);
			return view;
		}
		
		private View createEmptyPage(int position) {
			View view;
			{
				TextView textView = new TextView(MMFlipper.this.getContext());
				// A placeholder is a bare 20-pixel-wide TextView with no content.
				textView.setWidth(20);
				view = textView;
			}
			pageViews.put(position, view);
			return view;
		}

		/**
		 * Also refreshes lastCount from the current list so the last page's slice matches the new
		 * count.
		 */
		public void setPageCount(int pageCount) {
			lastCount = MMFlipper.this.getEmoticonCount();
			this.pageCount = pageCount;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// While reset is true, getItemPosition returns POSITION_NONE for every page, so the
			// pager destroys them, destroyItem drops them from the cache, and they are recreated.
			// Clearing reset afterwards restores normal caching.
			reset = true;
			super.notifyDataSetChanged();
			reset = false;
		}
		
		@Override
		public int getItemPosition(Object object) {
			if (reset) {
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * Grid cells for one page: count emoticons starting at list index offset, plus padding cells
	 * and a delete cell in normal mode.
	 */
	private class EmoticonAdapter extends BaseAdapter {
		private int offset;
		private int count;

		private int itemHeight;

		public EmoticonAdapter(int offset, int count) {
			this.offset = offset;
			this.count = count;
			if (!gifMode) {
				itemHeight = MMFlipper.this.getResources().getDimensionPixelSize(R.dimen.emo_item_height);
			} else {
				itemHeight = MMFlipper.this.getResources().getDimensionPixelSize(R.dimen.emo_gif_item_height);
			}
		}

		@Override
		public int getCount() {
			// In normal mode there are always itemsPerPage + 1 = 21 cells, so a short page is
			// padded with blanks and delete stays in the final cell. In GIF mode there are exactly
			// count cells.
			if (gifMode) {
				return this.count;
			}
			return MMFlipper.this.getItemsPerPage() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (MMFlipper.this.emoticons == null || position >= this.count) {
				return null;
			}
			// The item id is the absolute list index, offset + position.
			int index = (int) getItemId(position);
			Emoticon emo = MMFlipper.this.emoticons.get(index);
			return MMFlipper.this.getContext().getResources().getDrawable(emo.getResId());
		}

		@Override
		public long getItemId(int position) {
			return this.offset + position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ImageView imgView;
			FrameLayout rootView;
			// A new cell stores its ImageView as the FrameLayout's tag so that recycled cells can
			// find it again.
			if (view == null) {
				{
					rootView = new FrameLayout(MMFlipper.this.getContext());
					rootView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					rootView.setPadding(0x1, 0x1, 0x1, 0x1);
					imgView = new ImageView(MMFlipper.this.getContext());
					int innerPadding = MMFlipper.this.getResources().getDimensionPixelSize(R.dimen.gridview_space);
					imgView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
					imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgView.setBackgroundResource(R.drawable.bg_smiley_item);
					imgView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is a Long holding the absolute index, or -1 for the delete
							// cell.
							long position = (Long)v.getTag(R.id.id_position);
							MMFlipper.this.onItemClick((int) position);
						}
					});
					imgView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Release or cancel closes the preview; returning false lets the click
							// still fire.
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
								long position = (Long)v.getTag(R.id.id_position);
								MMFlipper.this.dismissPreview((int) position);
							}
							return false;
						}
					});
					
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.itemHeight);
					params.gravity = Gravity.CENTER;
					rootView.addView(imgView, params);
				}
				rootView.setTag(imgView);
			} else {
				rootView = (FrameLayout)view;
				imgView = (ImageView)view.getTag();
			}

			// Cells below count show an emoticon. The cell at index itemsPerPage is the delete
			// button. Any other cell is a blank filler that cannot be clicked.
			if (position <= (this.count - 1)) {
				imgView.setClickable(true);
				imgView.setTag(R.id.id_position, this.getItemId(position));
				imgView.setImageDrawable((Drawable)this.getItem(position));
				imgView.setBackgroundResource(R.drawable.bg_smiley_item);
			} else if (position == MMFlipper.this.getItemsPerPage()) {
				// last cell of a page is the delete button
				imgView.setClickable(true);
				imgView.setTag(R.id.id_position, (long)-1);
				imgView.setImageResource(R.drawable.ic_delete);
				imgView.setBackgroundColor(MMFlipper.this.getContext().getResources().getColor(R.color.transparent));
			} else {
				imgView.setTag(R.id.id_position, (long)-1);
				imgView.setClickable(false);
				imgView.setBackgroundColor(MMFlipper.this.getContext().getResources().getColor(R.color.transparent));
			}

			return rootView;
		}
	}

	public interface OnEmoticonListener {
		public void onEmoticonPicked(Emoticon emo, boolean isGifEnabled);
		public void onBack();
	}
	
	private View getPreviewView() {
		// Inflated once. previewImage and previewText are assigned only here, so showPreview calls
		// this before it uses them.
		if (this.previewView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			this.previewView = inflater.inflate(R.layout.chat_view_dialog_emo_pop_tip, null);
			
			this.previewImage = (ImageView) this.previewView.findViewById(R.id.id_campus_emo_pop);
			this.previewText = (TextView) this.previewView.findViewById(R.id.id_campus_emo_pop_parse);
		}
		return this.previewView;
	}
	
	private PopupWindow getPreviewWindow(View view) {
		// Created once around the first view passed in; an animation style of 0 turns off the show
		// and hide animation.
		if (this.previewWindow == null) {
			this.previewWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.previewWindow.setAnimationStyle(0x0);
		}
		return this.previewWindow;
	}
}
