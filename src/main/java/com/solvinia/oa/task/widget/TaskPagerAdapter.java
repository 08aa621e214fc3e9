/*
 * Drives a ViewPager from a fixed list of fragments. Each fragment is added to the FragmentManager
 * without a container, and its root view is then moved into the pager by hand. The constructor
 * installs this object as both the pager's adapter and its page-change listener, so other code
 * receives page events by setting a TaskPagerListener. On a page change it calls onPause on the
 * old fragment and onResume on the new one directly, then records the position.
 */
package com.solvinia.oa.task.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * fragment 分页适配器
 *
 */
public class TaskPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{      
	  private List<Fragment> fragments;      
	  private FragmentManager fragmentManager;      
	  private ViewPager viewPager;  
	  private int currentPosition = 0;  
	  
	  public TaskPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {      
	    this.fragments = fragments;                      
	    this.fragmentManager = fragmentManager;  
	    this.viewPager = viewPager;  
	    // Runs after fragments and fragmentManager are set because the pager may call getCount and
	    // instantiateItem as soon as it gets an adapter.
	    this.viewPager.setAdapter(this);  
	    this.viewPager.setOnPageChangeListener(this);
	  }      
	  
	  @Override
	  public int getCount() {      
	    return fragments.size();      
	  }      
	  
	  @Override
	  public boolean isViewFromObject(View arg0, Object arg1) {      
	    // instantiateItem returns the fragment's root view as the page key, so a page matches by
	    // identity with that view.
	    return arg0 == arg1;      
	  }      
	  
	  @Override      
	  public void destroyItem(ViewGroup container, int position, Object object) {      
	    // Only detaches the view; the fragment stays added to the manager, so instantiateItem
	    // later puts the same view back without another transaction.
	    container.removeView(fragments.get(position).getView());      
	  }      
	  
	  @Override      
	  public Object instantiateItem(ViewGroup container, int position) {   
	    Fragment fragment = fragments.get(position);      
	    // The tag is the class's simple name, so two fragments of one class share a tag.
	    // executePendingTransactions runs the add at once so the fragment has created its view
	    // before getView is read below.
	    if (!fragment.isAdded()) { // 如果fragment还没有added      
	        FragmentTransaction ft = fragmentManager.beginTransaction();      
	        ft.add(fragment, fragment.getClass().getSimpleName());      
	        ft.commit();      
	        fragmentManager.executePendingTransactions();      
	    }      
	    // Adding a view that already has a parent throws, so the view is added only when it has
	    // none.
	    if (fragment.getView().getParent() == null) {      
	        container.addView(fragment.getView()); // 为viewpager增加布局      
	    }                         
	    return fragment.getView();      
	  }      
	    
	  public int getCurrentPosition() {  
	    return currentPosition;  
	  }  
	  
	  private TaskPagerListener listener;  
	  
	  public TaskPagerListener getTaskPagerListener() {  
	    return listener;  
	  }  
	  
	  public void setTaskPagerListener(TaskPagerListener listener) {  
	    this.listener = listener;  
	  }  
	   
	  @Override  
	  public void onPageScrolled(int arg0, float arg1, int arg2) {  
	    if (listener != null) {  
	      listener.onPageScrolled(arg0, arg1, arg2);  
	    }  
	  }    
	  
	  @Override  
	  public void onPageSelected(int arg0) {
	    // Pause and resume are called by hand as page-visibility signals, apart from the manager's
	    // own lifecycle calls. Because currentPosition starts at 0, selecting page 0 first pauses
	    // and then resumes that same fragment.
	    fragments.get(currentPosition).onPause();                            
	    if (fragments.get(arg0).isAdded()) {  
	      fragments.get(arg0).onResume();                          
	    }  
	    currentPosition = arg0;  
	    Log.d("onExtraPageChangeListener", String.valueOf(arg0));  
	    if (listener != null) {  
	      listener.onPageSelected(arg0);  
	    }  
	  }    
	  
	  @Override  
	  public void onPageScrollStateChanged(int arg0) {  
	    if (listener != null) {  
	      listener.onPageScrollStateChanged(arg0);  
	    }  
	  }    
      
	  public static final String[] TITLES = {"我的任务", "我发起的", "抄送我的"};

	  @Override
	  public CharSequence getPageTitle(int position) { // 设置title
	    // The modulo keeps any position within the three titles, so a fourth page would reuse
	    // 我的任务.
	    return TITLES[position % TITLES.length];
	  }
	  
	  /**
	   * Mirrors OnPageChangeListener. Each callback is forwarded only when a listener is set, and
	   * onPageSelected forwards after currentPosition has been updated.
	   */
	  public interface TaskPagerListener {  
	    public void onPageScrolled(int arg0, float arg1, int arg2);  
	    public void onPageSelected(int arg0);  
	    public void onPageScrollStateChanged(int arg0);  
	  }  
	}
