/*
 * Lets the user pick one or many workers from a sectioned, searchable list and returns them to the
 * calling activity. The picks live in selectedWorkers, and selectedCount, kept in step by the item
 * click handler, drives the confirm label. setMode must be called before the list is built,
 * because obtainAdapter reads the choice mode. updateList and setSelectedWorkerIds pass the picks
 * to the parent class as worker id strings. On confirm, the set is put in the result intent under
 * worker_info_list and the activity finishes.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WorkerPickFragment extends WorkerListFragment2 {
	private EditText searchEditText;

	private ImageView clearImageView;

	private TextView completeView;

	private TextView noResultView;

	private RelativeLayout topLayout;

	private Button confirmButton;

	/**
	 * Number of checked worker rows; setSelectedWorkerIds resets it, and each row tap changes it.
	 */
	private int selectedCount = 0;
	/**
	 * An AbsListView choice mode; 0 by default, which is CHOICE_MODE_NONE.
	 */
	private int mode;
	/**
	 * When true, the ids given to setSelectedWorkerIds are used as they are, and confirm sets a
	 * result even with nothing picked. When false, the ids come from selectedWorkers and
	 * updateList also refreshes the list.
	 */
	private boolean selectAll = true;

	private Set<WorkerInfo> selectedWorkers = new HashSet<WorkerInfo>();
	/**
	 * Raw list position of the single-choice pick; -1 until the first pick.
	 */
	private int lastPosition = -1;

	@Override
	protected BaseAdapter createAdapter(AdapterView listView) {
		return obtainAdapter((ListView) listView);
	}

	@Override
	protected void initExtraViews(View view) {
		TextView title = (TextView) view.findViewById(R.id.id_title);
		title.setText(R.string.pick_workers);

		setBackButton(view.findViewById(R.id.id_back));

		topLayout = (RelativeLayout) view.findViewById(R.id.content_top);
		confirmButton = (Button) view.findViewById(R.id.id_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setTextColor(this.getActivity().getResources().getColor(R.color.main_green_color));
		if (selectedCount > 0) {
			confirmButton.setText("确定(" + selectedCount + ")");
		} else {
			confirmButton.setText("确定");
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing picked and selectAll false, the activity finishes without setting a
				// result.
				if (selectAll || selectedWorkers.size() > 0) {
					Intent intent = new Intent();
					ArrayList<WorkerInfo> selectedWorkersList = new ArrayList<WorkerInfo>();
					selectedWorkersList.addAll(selectedWorkers);
					intent.putExtra("worker_info_list", selectedWorkersList);
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
				getActivity().finish();
			}
		});

	}

	@Override
	protected ArrayAdapter<WorkerInfo> obtainAdapter(final ListView listView) {

		// The cast on the next line requires the layout's list to be a PinnedSectionListView.
		listView.setChoiceMode(mode);
		((PinnedSectionListView) listView).setShadowVisible(false);

		return super.obtainAdapter(listView);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_workers_pick;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void initViews() {
		super.initViews();

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.oa_view_cost_listview_header_searching_new, null);
		searchEditText = (EditText) view.findViewById(R.id.listview_header_editText_searching);
		searchEditText.setFocusable(false);
		searchEditText.setFocusableInTouchMode(true);
		
		completeView = (TextView) view.findViewById(R.id.tv_complete);
		noResultView = (TextView) view.findViewById(R.id.tv_no_res);

		clearImageView = (ImageView) view.findViewById(R.id.key_del_imageView);

		clearImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Syncs the pick ids to the parent and rebuilds the list before the query is
				// emptied.
				updateList(true);
				searchEditText.setText("");
				noResultView.setVisibility(View.GONE);
			}

		});

		searchEditText.setHint("搜索");
		searchEditText.addTextChangedListener(new SearchWatcher(noResultView, clearImageView, null));

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Syncs without a refresh and swaps the top bar for the complete view,
					// labelled 完成 when rows are checked and 取消 when none are.
					updateList(false);

					topLayout.setVisibility(View.GONE);
					completeView.setVisibility(View.VISIBLE);
					if (((ListView) getAdapterView()).getCheckedItemCount() > 0) {
						completeView.setText("完成");
					} else {
						completeView.setText("取消");
					}
				}
			}
		});

		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText .setFocusable(true);
			}
		});

		completeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topLayout.setVisibility(View.VISIBLE);
				completeView.setVisibility(View.GONE);

				// Leaving search restores the top bar, then syncs and refreshes the list and
				// clears the query.
				updateList(true);
				searchEditText.setText("");
				noResultView.setVisibility(View.GONE);
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(true);
			}
		});


		((ListView) getAdapterView()).addHeaderView(view);

		((ListView) getAdapterView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Positions count the search header at 0. The adapter from getAdapter() has no
			// header, so it is read at position - 1. The ListView's own getAdapter() wraps the
			// header, so it takes the raw position.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// a section header was tapped: keep the previous row checked
				if (position == 0 || ((WorkerInfo) ((ArrayAdapter) getAdapter()).getItem(position - 1)).getSectionType() == 1 ) {
					// In any other case the tapped header or section row is simply unchecked.
					if (mode == AbsListView.CHOICE_MODE_SINGLE && lastPosition >= 0 && selectedCount > 0) {
						((ListView) getAdapterView()).setItemChecked(lastPosition, true);
					} else {
						((ListView) getAdapterView()).setItemChecked(position, false);
					}
				} else {

					SparseBooleanArray checkeds = ((ListView) getAdapterView()).getCheckedItemPositions();
					if (mode == AbsListView.CHOICE_MODE_SINGLE) {
						// Tapping the row that is already picked in single-choice mode clears the
						// pick and returns early.
						if (lastPosition == position && checkeds.get(position, false) && selectedCount > 0) {
							selectedCount--;
							((ListView) getAdapterView()).setItemChecked(position, false);
							removeWorker(position);
							if (selectedCount == 0) {
								confirmButton.setText("确定");
							} else {
								confirmButton.setText("确定(" + selectedCount + ")");
							}
							return;
						} else {
							// A new single pick replaces the old one. With row 3 picked (count 1),
							// tapping row 5 resets the count to 0; the branch below then raises it
							// to 1 and swaps row 3's worker for row 5's.
							selectedCount=0;
						}
						lastPosition = position;
					}

					// In multi-choice mode a tap toggles: a newly checked row adds its worker and
					// raises the count, and an unchecked row removes its worker and lowers it.
					if (checkeds.get(position, false)) {
						selectedCount++;
						if (mode == AbsListView.CHOICE_MODE_SINGLE) {
							selectedWorkers.clear();
						}
						selectedWorkers.add((WorkerInfo) ((ListView) getAdapterView()).getAdapter().getItem(position));

						if (selectedCount == 0) {
							confirmButton.setText("确定");
						} else {
							// getVisibility() above 0 means INVISIBLE or GONE. The top bar is
							// hidden only while searching, so the complete view's label changes
							// only then.
							if (topLayout != null && topLayout.getVisibility() > 0) {
								completeView.setText("完成");
							}
							confirmButton.setText("确定(" + selectedCount + ")");
						}
					} else {
						selectedCount--;
						removeWorker(position);
						if (selectedCount == 0) {
							if (topLayout.getVisibility() > 0) {
								completeView.setText("取消");
							}
							confirmButton.setText("确定");
						} else {
							if (topLayout != null && topLayout.getVisibility() > 0) {
								completeView.setText("完成");
							}
							confirmButton.setText("确定(" + selectedCount + ")");
						}
					}
				}
			}
		});
	}

	public void updateList(boolean needRefresh) {
		
		// Pushes the current picks to the parent as id strings before any refresh.
		setSelectedWorkerIds(toIdArray(selectedWorkers));
		if (needRefresh) {

			onFilterDone();
			if (!selectAll) {
				refreshList();
			}
		}

	}

	public synchronized void removeWorker(int position) {
		// Reads the ListView's own adapter at the raw position, which counts the search header,
		// matching the click handler's positions.
		WorkerInfo workerInfo = (WorkerInfo) ((ListView) getAdapterView()).getAdapter().getItem(position);
		for (Iterator<WorkerInfo> iterator = selectedWorkers.iterator(); iterator.hasNext();) {
			WorkerInfo w = iterator.next();
			// Matches on worker id, so a database-loaded set entry matches the list row's object;
			// only the first match is removed.
			if (w.getWorkerid() == workerInfo.getWorkerid()) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Makes the database load in setSelectedWorkerIds happen only once.
	 */
	boolean firstLoad = true;

	@Override
	public void setSelectedWorkerIds(String[] selected) {

		if (!selectAll) {

			// Here the argument is ignored and the ids come from selectedWorkers, so the count
			// equals the set size.
			String[] selectedWorkerids = toIdArray(selectedWorkers);

			super.setSelectedWorkerIds(selectedWorkerids);

			selectedCount = selectedWorkerids.length;

		} else {

			super.setSelectedWorkerIds(selected);

			if (selected != null) {

				// A one-element array holding an empty string counts as no selection.
				if (selected.length == 1 && selected[0].isEmpty()) {
					selectedCount = 0;
				} else// 有选中数据
				{
					
					selectedCount = selected.length;
					if (firstLoad) {
						List<Long> selectedIds = new ArrayList<Long>();
						for (int i = 0; i < selected.length; i++) {
							// Each id must parse as a long; a non-numeric id throws
							// NumberFormatException.
							selectedIds.add(Long.parseLong(selected[i]));
						}
						List<WorkerInfo> ws = DbQueries.getWorkerInfos(selectedIds);
						// Replaces the set with the database rows for those ids. Clearing
						// firstLoad stops later calls from reloading and discarding picks made
						// since.
						selectedWorkers = new HashSet<WorkerInfo>(ws);
						firstLoad=false;
					}

				}
			}

		}
	}

	public String[] toIdArray(Set<WorkerInfo> set) {
		String[] selectedWorkerIds = new String[set.size()];

		// Copied to a list for indexed access. The order follows HashSet iteration and is not
		// fixed, so workers 7 and 12 may give 12 before 7.
		List<WorkerInfo> list = new ArrayList<WorkerInfo>();
		list.addAll(set);

		for (int i = 0; i < set.size(); i++) {
			selectedWorkerIds[i] = String.valueOf(list.get(i).getWorkerid());
		}
		return selectedWorkerIds;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}
}
