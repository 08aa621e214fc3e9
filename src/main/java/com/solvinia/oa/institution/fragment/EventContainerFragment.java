/*
 * Shows event lists on three swipeable pages, one for each entry in tabTitles. A tab indicator is
 * bound to the pager, and a search button opens the event search activity. setUpView wires the
 * views in a set order: the pager gets its adapter first, then the indicator is attached to it.
 * Each page is an EventListFragment that receives its tab title, and that title decides which list
 * the page requests.
 */
package com.solvinia.oa.institution.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionEventSearch;
import com.huhoochat.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 
 * 组织活动列表的容器，盛装三个Tab( 近期、往期、我的 )
 */
public class EventContainerFragment extends ControlFragment implements View.OnClickListener{

	/**
	 * Public and static because EventListFragment compares its own title to these entries by value
	 * to pick its request. Renaming or reordering an entry changes which list each page loads.
	 */
	public static String[] tabTitles = new String[] { "近期", "往期", "我的" };
	
	private TabAdapter tabAdapter;

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private View searchView;
	
	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_institution_eventlist_container;
	}

	@Override
	protected void setUpView(View view) {
		setBackButton(view.findViewById(R.id.id_back));
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		searchView = view.findViewById(R.id.search);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        tabAdapter = new TabAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(tabAdapter);
        // TabPageIndicator reads the pager's adapter when it is bound, so this call has to come
        // after setAdapter.
        tabIndicator.setViewPager(viewPager);
        searchView.setOnClickListener(this);
	}
	
	private class TabAdapter extends TitledFragmentPagerAdapter{
        
        public TabAdapter( FragmentManager fm, String[] titles ){
            super( fm, titles );
        }
       
        @Override
        public Fragment createFragment(int position) {
        	EventListFragment eventListFragment = new EventListFragment();
        	eventListFragment.setTabTitle(tabTitles[position]);
            return eventListFragment;
        }
    }

	@Override
	protected LayoutInflater configureLayoutInflater(LayoutInflater inflater) {
		// Views inflated through the returned inflater resolve their styles from StyledIndicators
		// layered over the activity's theme. This is how the tab indicator in the layout gets its
		// look.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
        return inflater;
	}

	@Override
	public void onClick(View view) {
		// Only the search view is registered with this listener, so every other id falls through
		// to the default case.
		switch (view.getId()) {
		case R.id.search:
			Intent intent = new Intent(getActivity(), ActSolviniaInstitutionEventSearch.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
