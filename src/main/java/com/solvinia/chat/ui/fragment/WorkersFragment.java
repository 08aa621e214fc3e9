package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.adapter.WorkerChatAdapter;
import com.solvinia.chat.ui.group.WorkerListPresenter;
import com.huhoochat.R;

import java.util.List;
import java.util.Map;

/**
 * Workers of one corp (ActSolviniaWorkers, extra "corp"), or of the ids given by setWorkerIds, or
 * all workers, loaded by the controller WorkerListPresenter; a row opens the chat with that
 * worker. When searchable, the search bar lays a WorkerSearchFragment over the list, which back
 * closes first (handleBackPressed). Subclasses change the list through the hooks createController,
 * createAdapter, configureListView, setUpTitleBar and isSearchable.
 */
public class WorkersFragment extends PlainListFragment {

	private Corp corp;

	private List<String> workerIds;

	private ArrayAdapter<WorkerInfo> workerAdapter;

	private WorkerListPresenter controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = createController();
		setControl(controller);
	}

	protected WorkerListPresenter createController() {
		return new WorkerListPresenter();
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_workers;
	}

	@Override
	protected int getAdapterViewId() {
		return R.id.id_worker_list;
	}

	@Override
	protected BaseAdapter createAdapter(AdapterView adapterView) {
		return adaptListView(adapterView);
	}

	protected BaseAdapter adaptListView(AdapterView view) {
		return configureListView((ListView) view);
	}

	/**
	 * Returns the list's adapter, created once by createAdapter().
	 */
	protected ArrayAdapter<WorkerInfo> configureListView(ListView listView) {
		if (workerAdapter == null) {
			workerAdapter = createAdapter();
		}
		return workerAdapter;
	}

	protected ArrayAdapter<WorkerInfo> createAdapter() {
		return new WorkerChatAdapter(getActivity());
	}

	@Override
	protected void setUpView(View view) {
		super.setUpView(view);
		setBackButton(view.findViewById(R.id.id_back));
		setUpTitleBar(view);
		View searchBar = view.findViewById(R.id.id_search_bar);
		if (searchBar != null) {
			if (isSearchable()) {
				searchBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSearch();
					}
				});
			} else {
				searchBar.setVisibility(View.GONE);
			}
		}
	}

	protected void setUpTitleBar(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.id_title);
		if (titleView != null && corp != null) {
			titleView.setText(corp.getFullName());
		}
	}

	protected boolean isSearchable() {
		return true;
	}

	private void openSearch() {
		WorkerSearchFragment searchFragment = new WorkerSearchFragment();
		searchFragment.setCorp(corp);
		searchFragment.setWorkerIds(workerIds);
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.id_search_container, searchFragment).commit();
	}

	/**
	 * Closes the search panel if it is open; returns whether the back press was used.
	 */
	public boolean handleBackPressed() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		Fragment searchFragment = manager.findFragmentById(R.id.id_search_container);
		if (searchFragment != null) {
			manager.beginTransaction().remove(searchFragment).commit();
			return true;
		}
		return false;
	}

	/**
	 * Called by the controller with the loaded workers (section rows included) and the list
	 * position of each section letter.
	 */
	public void updateWorkers(List<WorkerInfo> workers, Map<String, Integer> sectionIndex) {
		onDataLoaded(workers, sectionIndex);
	}

	public void onDataLoaded(List<WorkerInfo> items, Map<String, Integer> indices) {
		replaceAll(items, workerAdapter);
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
	}

	public Corp getCorp() {
		return corp;
	}

	/**
	 * Returns 0 when no corp is set; the controller then loads by worker ids.
	 */
	public long getCorpId() {
		return corp != null ? corp.getCorpId() : 0;
	}

	public List<String> getWorkerIds() {
		return workerIds;
	}

	public void setWorkerIds(List<String> workerIds) {
		this.workerIds = workerIds;
	}
}
