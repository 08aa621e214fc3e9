/*
 * Builds a scrolling row of TextView tabs from a ViewPager's adapter and keeps it in step with
 * that pager. setViewPager must be called first: it registers the inner page listener and builds
 * the tabs, and both tab clicks and page callbacks use the stored pager. The inner listener
 * records the scroll position and offset for onDraw, scrolls the strip, recolors the selected tab,
 * and then forwards each event to the optional listeners.
 */
package com.solvinia.common.wediget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page titled with the adapter's page title. The current
 * tab is underlined and the underline follows the pager as it scrolls; tapping a tab shows its
 * page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Told when a page becomes the selected one. */
	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	/**
	 * ARGB values. The selected text and the indicator share one color, and the underline is black
	 * with alpha 0x1A.
	 */
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_TEXT_COLOR = 0xFF2F9BE8;
	private static final int INDICATOR_COLOR = 0xFF2F9BE8;
	private static final int UNDERLINE_COLOR = 0x1A000000;

	private final LinearLayout tabsContainer;
	/**
	 * One paint serves both rectangles in onDraw, and its color is set before each draw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int underlineHeight;
	private final int tabPadding;

	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnPageSelectedListener pageSelectedListener;
	/**
	 * tabCount is the adapter count from the last rebuild; drawing and scrolling do nothing while
	 * it is 0.
	 */
	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset follow the live scroll and drive the indicator.
	 * selectedPosition follows onPageSelected and drives the text color, so the two can differ
	 * mid-swipe.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill-viewport stretches the container to the strip's width so the weighted tabs fill it.
		// A ViewGroup skips onDraw unless will-not-draw is cleared.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Sizes are converted from dp once, e.g. 3 dp becomes 9 px on a 3x display.
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(12);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Builds one tab per page of the pager's adapter, which must be set already. */
	public void setViewPager(ViewPager pager) {
		// The adapter is checked before anything else because notifyDataSetChanged reads its count
		// and titles.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** Also gets every page change of the pager. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		this.pageSelectedListener = listener;
	}

	/** Replaces the title of the tab at position, e.g. to show a count. */
	public void setTabText(int position, String text) {
		if (position >= 0 && position < tabCount) {
			((TextView) tabsContainer.getChildAt(position)).setText(text);
		}
	}

	private void notifyDataSetChanged() {
		// Old tabs are removed first so a rebuild does not append a second set.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		// The page shown at build time gets the selected color without any onPageSelected call.
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per tab, so each tab opens its own page.
				pager.setCurrentItem(position);
			}
		});
		// A width of 0 with weight 1 splits the container's width equally among the tabs.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
		}
	}

	/** Scrolls so the tab at position, plus offset pixels, is in view. */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// The offset comes from onPageScrolled, e.g. halfway across a 200 px tab gives 100, so the
		// strip scrolls to that tab's left edge plus 100.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		paint.setColor(UNDERLINE_COLOR);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		// The indicator lies under the current tab and slides toward the next one by the scroll
		// offset.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// The bound check keeps the last tab from reading a next child that does not exist.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// For example, an offset of 0.25 with the current left at 0 and the next left at 200
			// gives a left of 50.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(INDICATOR_COLOR);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (tabCount > 0) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, the strip snaps so the current tab's left edge sits at
				// its start, dropping any fractional scroll.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The tabs are restyled before the listeners are told, so listeners already see the
			// new colors.
			selectedPosition = position;
			updateTabStyles();
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
			if (pageSelectedListener != null) {
				pageSelectedListener.onPageSelected(position);
			}
		}
	}
}
