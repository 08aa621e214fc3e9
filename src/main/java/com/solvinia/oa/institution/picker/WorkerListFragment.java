/*
 * Lists a chosen subset of workers with an alphabet bar for jumping between sections. newInstance
 * stores the title, ids, header flag and top-bar flag. onCreate installs a WorkerLoaderFragment,
 * which reads all workers, keeps those in getWorkerIds(), and calls updateWorkers with the rows
 * and a letter-to-position map. The indexer bar uses that map to scroll the list, shifting
 * positions by one when a header row is enabled.
 */
package com.solvinia.oa.institution.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.adapter.WorkerChatAdapter;
import com.solvinia.chat.ui.widget.AlphaBetIndexerBar;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkerListFragment extends PlainListFragment {
	/**
	 * These are plain fields set by newInstance, not arguments, so they hold their defaults if the
	 * system recreates the fragment.
	 */
	private String title;
	private List<Long> workerIds;
	private boolean headerEnabled;
	private boolean showTop;
	private AlphaBetIndexerBar indexerBar;
	/**
	 * Maps a section letter to the list position of its first worker; null until the first
	 * updateWorkers call.
	 */
	private Map<String, Integer> sectionIndex;

	@Override
	protected BaseAdapter createAdapter(AdapterView view) {
		// Routes the base-class hook to the ListView overload below, so subclasses override that
		// one.
		return createAdapter((ListView) view);
	}

	public static WorkerListFragment newInstance(String title,
			List<Long> workerIds, boolean headerEnabled, boolean showTop) {
		WorkerListFragment workerListFragment = new WorkerListFragment();
		workerListFragment.setWorkerIds(workerIds);
		workerListFragment.setTitle(title);
		workerListFragment.setHeaderEnabled(headerEnabled);
		workerListFragment.setShowTop(showTop);
		return workerListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setControl(new WorkerLoaderFragment());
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
	protected void setUpView(View v) {
		super.setUpView(v);

		View backView = v.findViewById(R.id.id_back);
		setBackButton(backView);
		TextView searchTitle = (TextView) v.findViewById(R.id.id_title);
		searchTitle.setText(title);

		indexerBar = (AlphaBetIndexerBar) v
				.findViewById(R.id.id_aphatbe_indexer);
		indexerBar.setLetterListener(new AlphaBetIndexerBar.IndexerLetterListener() {

			@Override
			public void onLetterSelected(String letter) {
				// Letters with no entry are ignored, including every letter before the first load.
				if (sectionIndex != null && sectionIndex.get(letter) != null) {

					// "*" is the header entry updateWorkers puts at 0, so it is used unshifted.
					// Other positions count workers only and skip the header row, e.g. "B" mapped
					// to 5 with a header selects row 6.
					if ("*".equals(letter)) {
						((ListView) getAdapterView()).setSelection(sectionIndex
								.get(letter));
					} else {
						((ListView) getAdapterView())
								.setSelection(sectionIndex.get(letter)
										+ (isHeaderEnabled() ? 1 : 0));
					}

				}
			}
		});
		// showTop is read only here, so calling setShowTop after the view is set up changes
		// nothing on screen.
		if (!showTop) {
			v.findViewById(R.id.content_top).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.content_top).setVisibility(View.VISIBLE);
		}

	}

	protected WorkerChatAdapter createAdapter(ListView view) {
		return new WorkerChatAdapter(getActivity());
	}

	List<Long> getWorkerIds() {
		// A null id list becomes empty, which makes the loader's filter keep no workers at all.
		return workerIds == null ? new ArrayList<Long>() : workerIds;
	}

	public void updateWorkers(List<WorkerInfo> workers,
			Map<String, Integer> sectionIndex) {
		this.sectionIndex = sectionIndex;
		if (this.sectionIndex != null && isHeaderEnabled()) {
			// add the header position
			this.sectionIndex.put("*", 0);
		}
		// The cast requires the adapter from createAdapter to be an ArrayAdapter.
		replaceAll(workers, (ArrayAdapter) getAdapter());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 在Fragment销毁中处理以下代码，务必不能少：
		try {
			// Sets Fragment's private mChildFragmentManager to null by reflection after detaching.
			// If the support library has no field by that name, the exception is rethrown
			// unchecked and onDetach fails.
			Field localField = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			localField.setAccessible(true);
			localField.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isHeaderEnabled() {
		return headerEnabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowTop() {
		return showTop;
	}

	public void setShowTop(boolean showTop) {
		this.showTop = showTop;
	}

	public void setWorkerIds(List<Long> workerIds) {
		this.workerIds = workerIds;
	}

	public void setHeaderEnabled(boolean headerEnabled) {
		this.headerEnabled = headerEnabled;
	}
}
