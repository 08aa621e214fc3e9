/*
 * Implements the abstract search screen for services. Each search sends the typed key together
 * with a fixed category id, and the handler passes the parsed list to showResults(). The category
 * id is written to the saved-state bundle and read back in onCreate, so it survives when the
 * fragment is recreated.
 */
package com.solvinia.oa.institution.fragment;

import android.os.Bundle;

import com.solvinia.chat.ui.adapter.PrivilegeServiceAdapter;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.institution.bean.PrivilegeServiceExtendObj;
import com.solvinia.oa.institution.bean.PrivilegeServiceResponse;
import com.solvinia.oa.institution.request.ServiceRequest;

import java.util.ArrayList;

import org.apache.http.Header;

public class ServiceSearchFragment extends InstitutionSearchFragment {
	
	private String categoryId = "";
	
	/**
	 * Sets the category applied to every search; the no-argument constructor leaves it empty, and
	 * onCreate restores it after recreation.
	 */
	public ServiceSearchFragment(String categoryId) {
		this.categoryId = categoryId;
	}

	public ServiceSearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current value serves as the default, so a bundle without the key keeps the value
			// already set.
			categoryId = savedInstanceState.getString("categoryId", categoryId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("categoryId", categoryId);
	}
	
	public PrivilegeServiceAdapter createServiceAdapter() {
		return new PrivilegeServiceAdapter(new ArrayList<PrivilegeServiceExtendObj>(), getActivity());
	}

	private static class ServiceSearchHandler extends
			HttpResponseHandlerFragment<ServiceSearchFragment> {
		public ServiceSearchHandler(ServiceSearchFragment context) {
			super(context);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String result = new String(responseBody);
			PrivilegeServiceResponse packet = JsonUtils.fromJson(result, PrivilegeServiceResponse.class);
			// A body that cannot be parsed skips showResults, so the previous list and notice stay
			// on screen.
			if (packet != null) {
				getFragment().showResults(packet.getExtendObject());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	@Override
	public BaseListAdapter createAdapter() {
		return createServiceAdapter();
	}

	@Override
	public void search(String key) {
		// Searches 10 items ordered by id descending, with an empty page argument, filtered by the
		// stored categoryId and the typed key.
		ServiceRequest.requestServiceItems(getActivity(),
				new ServiceSearchHandler(this), AppState.currentCorp.getCorpId(), categoryId, key,
				10, "id", "", "desc");		
	}

}
