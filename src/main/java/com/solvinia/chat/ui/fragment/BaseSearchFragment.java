package com.solvinia.chat.ui.fragment;

/**
 * Base of the search panels laid over a worker list (WorkerSearchFragment): the same list,
 * controller and adapter hooks as WorkersFragment, without a search bar of its own.
 */
public abstract class BaseSearchFragment extends WorkersFragment {

	@Override
	protected boolean isSearchable() {
		return false;
	}
}
