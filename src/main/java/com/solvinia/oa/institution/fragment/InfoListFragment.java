/*
 * Supplies event search results for the search screen it extends. search sends the keyword to
 * EventRequest.requestActsByValue for the current corp. The handler parses the response and passes
 * its item list to showResults. A body that does not parse leads to no showResults call at all.
 * The adapter is an EventListAdapter that starts with an empty list.
 */
package com.solvinia.oa.institution.fragment;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.institution.adapter.EventListAdapter;
import com.solvinia.oa.institution.bean.InstitutionEventItem;
import com.solvinia.oa.institution.bean.InstitutionEventListWrapper;
import com.solvinia.oa.institution.request.EventRequest;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 活动搜索结果列表
 * 
 */
public class InfoListFragment extends InstitutionSearchFragment {
	
	/**
	 * Holds the fragment through HttpResponseHandlerFragment and only acts on success.
	 */
	private static class InfoListResponseHandler extends HttpResponseHandlerFragment<InfoListFragment>{

		public InfoListResponseHandler(InfoListFragment fragment) {
			super(fragment);
		}
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			InstitutionEventListWrapper wrapper = JsonUtils.fromJson(new String(responseBody),
					InstitutionEventListWrapper.class);
			if(wrapper != null){
				// The item list is passed on as it is, which may be null or empty. The result code
				// is not checked here, unlike in EventListFragment.
				getFragment().showResults(wrapper.getExtendObject());
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	@Override
	public BaseListAdapter createAdapter() {
		return createEventAdapter();
	}

	@Override
	public void search(String searchKeyword) {
		// requestActsByValue asks for up to 9999 items in one call, so search results come back as
		// a single page with no load-more.
		EventRequest.requestActsByValue(String.valueOf(AppState.currentCorp.getCorpId()), searchKeyword, 
				getActivity(), new InfoListResponseHandler(this)); 
	}
	
    /**
     * Each call builds a new adapter over its own empty list.
     */
    public EventListAdapter createEventAdapter(){
    	return new EventListAdapter(
				new ArrayList<InstitutionEventItem>(), getActivity());
    }

}
