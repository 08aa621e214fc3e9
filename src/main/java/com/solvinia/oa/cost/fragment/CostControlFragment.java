/*
 * Cost-control screen with four tabs over a swipeable pager. Tapping a tab or swiping changes the
 * page, recolors the tabs so only the current one shows the selected color, and slides a cursor
 * image under the chosen tab. setUpView splits the screen width into four equal tab slots. The
 * page listener uses those slots and currentIndex, the last selected page, to animate the cursor
 * from the old slot to the new one. Each page is its own CostListFragment, held by a
 * FragmentPagerAdapter on the child fragment manager.
 */
package com.solvinia.oa.cost.fragment;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.SolviniaFragment;
import com.solvinia.android.view.SolviniaViewPager;
import com.huhoochat.R;

/**
 * 
 * Description:花费控制页
 * 
 */
public class CostControlFragment extends ControlFragment implements OnClickListener {

    /**
     * 左上角返回按钮
     */
    private TextView backView = null;
    /**
     * 游标
     */
    private ImageView cursorView = null;
    /**
     * 待办tab
     */
    private TextView todoTab = null;
    /**
     * 已办tab
     */
    private TextView doneTab = null;
    /**
     * 我的tab
     */
    private TextView mineTab = null;
    /**
     * 抄送tab
     */
    private TextView ccTab = null;
    /**
     * 列表滑动控件
     */
    private SolviniaViewPager viewPager = null;
    
    /**
     * 适配器
     */
    private CostPagerAdapter pagerAdapter;
    /**
     * 左侧偏移距离
     */
    private int cursorOffset = 0;
    /**
     * tab的宽度
     */
    private int itemWidth;
    
    /**
     * 当前选中页的位置
     */
    private int currentIndex = 0;

    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_cost_control;
    }

    @Override
    protected void setUpView(View sourceView) {
        backView = (TextView) sourceView.findViewById(R.id.id_back);
        setBackButton(backView);
        cursorView = (ImageView) sourceView.findViewById(R.id.iv_cursor);
        todoTab = (TextView) sourceView.findViewById(R.id.tv_cost_todo);
        doneTab = (TextView) sourceView.findViewById(R.id.tv_cost_done);
        mineTab = (TextView) sourceView.findViewById(R.id.tv_cost_mine);
        ccTab = (TextView) sourceView.findViewById(R.id.tv_cost_cc);
        viewPager = (SolviniaViewPager) sourceView.findViewById(R.id.id_viewpager);
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Each of the four tabs takes a quarter of the screen; on a 1080 px wide screen, itemWidth
        // is 270.
        itemWidth = screenWidth / 4;
        // Because itemWidth is exactly screenWidth / 4, this difference is 0 for every width, so
        // the cursor slot for the first tab starts at the left edge.
        cursorOffset = (screenWidth / 4 - itemWidth);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
        viewPager.setSwipeEnabled(true);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new CostPagerAdapter(
                getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
        	
        	/**
        	 * 已办理TAB 所在横轴位置
        	 */
        	private int doneTabX = cursorOffset + itemWidth;
        	/**
        	 * 我的TAB 所在横轴位置
        	 */
        	private int mineTabX = cursorOffset + itemWidth * 2;
        	/**
        	 * 抄送TAB 所在横轴位置
        	 */
        	private int ccTabX = cursorOffset + itemWidth * 3;
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageSelected(int arg0) {
            	Animation animation = null;
            	// Each case recolors the tabs, then takes the start x from currentIndex (the page
            	// being left) and the end x from the new page. TranslateAnimation offsets are
            	// relative to the cursor's laid-out position. For example, going from page 1 to
            	// page 3 on a 1080 px screen animates from 270 to 810.
            	switch (arg0) {
				case 0:
					selectTodoTab();
					if (currentIndex == 1) {
						// The end point 0 equals cursorOffset, which is always 0 here.
						animation = new TranslateAnimation(doneTabX, 0, 0, 0);
					} else if (currentIndex == 2) {
						animation = new TranslateAnimation(mineTabX, 0, 0, 0);
					} else if (currentIndex == 3) {
						animation = new TranslateAnimation(ccTabX, 0, 0, 0);
					}
					break;
				case 1:
					selectDoneTab();
					if (currentIndex == 0) {
						animation = new TranslateAnimation(cursorOffset, doneTabX, 0, 0);
					} else if (currentIndex == 2) {
						animation = new TranslateAnimation(mineTabX, doneTabX, 0, 0);
					} else if (currentIndex == 3) {
						animation = new TranslateAnimation(ccTabX, doneTabX, 0, 0);
					}
					break;
				case 2:
					selectMineTab();
					if (currentIndex == 0) {
						animation = new TranslateAnimation(cursorOffset, mineTabX, 0, 0);
					} else if (currentIndex == 1) {
						animation = new TranslateAnimation(doneTabX, mineTabX, 0, 0);
					} else if (currentIndex == 3) {
						animation = new TranslateAnimation(ccTabX, mineTabX, 0, 0);
					}
					break;
				case 3:
					selectCcTab();
					if (currentIndex == 0) {
						animation = new TranslateAnimation(cursorOffset, ccTabX, 0, 0);
					} else if (currentIndex == 1) {
						animation = new TranslateAnimation(doneTabX, ccTabX, 0, 0);
					} else if (currentIndex == 2) {
						animation = new TranslateAnimation(mineTabX, ccTabX, 0, 0);
					}
					break;
				}
            	// Updated before the animation starts, so the next selection animates from this
            	// page's slot.
            	currentIndex = arg0;
				// fillAfter keeps the cursor drawn at the end point. The view itself never moves,
				// so without it the cursor would snap back to the first slot after the 300 ms
				// animation.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorView.startAnimation(animation);
            }
        });

        // All four tabs share this fragment's onClick.
        todoTab.setOnClickListener(this);
        doneTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        ccTab.setOnClickListener(this);
    }

    /**
     * 
     * Description:适配器类
     * 
     */
    private class CostPagerAdapter extends FragmentPagerAdapter {

        public CostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for a page whose fragment the fragment manager does
         * not already hold. Each position from 0 to 3 gets its own new CostListFragment, and any
         * other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            SolviniaFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new CostListFragment();
                    break;
                case 1:
                    fragment = new CostListFragment();
                    break;
                case 2:
                    fragment = new CostListFragment();
                    break;
                case 3:
                    fragment = new CostListFragment();
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay 4 to match the four tabs, the switch cases in getItem and onPageSelected,
            // and the quarter-width cursor slots.
            return 4;
        }
    }

    @Override
    public void onClick(View v) {
        // setCurrentItem fires onPageSelected only when the page actually changes, and that
        // handler recolors the tabs and moves the cursor. The direct select call keeps the colors
        // right even when the tapped tab is already current.
        switch(v.getId()) {
            case R.id.tv_cost_todo: // 待处理
                viewPager.setCurrentItem(0);
                selectTodoTab();
                break;
            case R.id.tv_cost_done: // 已处理
            	viewPager.setCurrentItem(1);
                selectDoneTab();
                break;
            case R.id.tv_cost_mine: // 我申请的
            	viewPager.setCurrentItem(2);
                selectMineTab();
                break;
            case R.id.tv_cost_cc: // 抄送给我的
            	viewPager.setCurrentItem(3);
                selectCcTab();
                break;
        }
    }

    /**
     * 待办改变颜色
     */
    private void selectTodoTab() {
        // Gives exactly one tab the selected color and the other three the unselected color. The
        // four select methods differ only in which tab is highlighted and are called from both
        // onClick and onPageSelected. They use getActivity(), so they should only run while the
        // fragment is attached.
        todoTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_selected));
        doneTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        mineTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        ccTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
    }
    /**
     * 已办理改变颜色
     */
    private void selectDoneTab() {
        todoTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        doneTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_selected));
        mineTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        ccTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
    }
    /**
     * 我申请的改变颜色
     */
    private void selectMineTab() {
        todoTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        doneTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        mineTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_selected));
        ccTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
    }
    /**
     * 抄送给我的改变颜色
     */
    private void selectCcTab() {
        todoTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        doneTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        mineTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_unselected));
        ccTab.setTextColor(getActivity().getResources().getColor(R.color.app_tag_selected));
    }
}
