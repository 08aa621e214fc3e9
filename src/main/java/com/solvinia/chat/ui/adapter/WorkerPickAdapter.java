/*
 * Backs a worker picker for PinnedSectionListView. Items with section type 1 are headers, which
 * are pinned and drawn with the section layout; all other items show an avatar and full name.
 * workers is the master list, replaced by updateWorkers. The filter copies workers under the
 * adapter's lock, matches the full name plus pinyin and skips headers. publishResults replaces the
 * shown items and calls the listener. A listener must be set before any filtering, because
 * publishResults calls onFilterDone on every pass.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class WorkerPickAdapter extends ArrayAdapter<WorkerInfo> implements
		PinnedSectionListView.PinnedSectionListAdapter{

	private WorkerFilterListener emptyListener;
	private WorkerFilter filter = new WorkerFilter();
	/**
	 * The master copy of the full list, which the filter reads; the shown items may be a filtered
	 * subset.
	 */
	private List<WorkerInfo> workers = new ArrayList<WorkerInfo>();

	public WorkerPickAdapter(Context context) {
		super(context, -1);
	}

	public WorkerPickAdapter(Context context, WorkerFilterListener listener) {
		super(context, -1);
		setListener(listener);
	}

	protected int getItemLayout() {
		return R.layout.chat_view_list_item_worker_pick;
	}

	protected View createItemView() {
		return LayoutInflater.from(getContext()).inflate(getItemLayout(), null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorkerInfo worker = getItem(position);

		// The section type, not the position, is passed in, so only type 1 items get the header
		// layout.
		if (isItemViewTypePinned(worker.getSectionType())) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.common_view_list_section, null);
			}

			TextView name = (TextView) convertView.findViewById(R.id.id_name);
			name.setText(worker.getSectionText());

		} else {
			if (convertView == null) {
				convertView = createItemView();
			}

			LoadableUserAvatar avatar = (LoadableUserAvatar) convertView
					.findViewById(R.id.id_avatar);
			TextView name = (TextView) convertView.findViewById(R.id.id_name);
			TextView depart = (TextView) convertView
					.findViewById(R.id.id_depart);

			avatar.setSource(worker.getUserAvatar());
			name.setText(worker.getFullname());

			// The department line is hidden for every worker.
			depart.setVisibility(View.GONE);
			convertView.setTag(R.id.id_position, position);
			avatar.setTag(R.id.id_position, position);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Section types double as view types, so they must be 0 or 1 to fit getViewTypeCount's 2.
		// If the lookup fails, 0 is returned and the row is treated as a plain item.
		int sectionType = 0;
		try {
			WorkerInfo worker = getItem(position);
			sectionType = worker.getSectionType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sectionType;
	}
	
	/**
	 * A null list is ignored. Otherwise the master copy and the shown items are both replaced by
	 * the new list, which also drops any active filter.
	 */
	public synchronized void updateWorkers(List<WorkerInfo> workers) {
		if (workers != null) {
			this.workers.clear();
			this.workers.addAll(workers);
			this.clear();
			for(WorkerInfo info: workers){
				add(info);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public void setListener(WorkerFilterListener listener) {
		this.emptyListener = listener;
	}

	public interface WorkerFilterListener {
		public void onEmptyResult();

		public void onFilterDone();
	}

	private class WorkerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String str = constraint.toString();

			FilterResults results = new FilterResults();
			List<WorkerInfo> workerInfos = new ArrayList<WorkerInfo>();

			if (!TextUtils.isEmpty(str)) {
				List<WorkerInfo> all;
				// The copy is taken under the same lock as updateWorkers, so the scan never sees a
				// half-replaced list.
				synchronized (WorkerPickAdapter.this) {
					all = new ArrayList<WorkerInfo>(workers);
				}
				for (int i = 0; i < all.size(); i++) {
					WorkerInfo e = all.get(i);
					// 跳过分组标题
					if (e.getSectionType() != 1) {
						// Name and pinyin are joined before matching, so "lei" matches a worker
						// named "Li Lei" with pinyin "lilei". A query spanning the end of the name
						// and the start of the pinyin also matches.
						if ((e.getFullname() + e.getNamePinying()).contains(str)) {
							workerInfos.add(e);
						}
					}
				}
				results.count = workerInfos.size();
				results.values = workerInfos;
			} else {
				// An empty query restores the whole master list, headers included.
				results.values = null;
				results.count = -1;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results.values == null) {
				clear();
				addAll(workers);
			} else {
				clear();
				if (((List<WorkerInfo>) results.values).size() == 0) {
					// No matches leaves the list empty, and the listener is told both here and
					// below.
					emptyListener.onEmptyResult();
				} else {
					addAll((List<WorkerInfo>) results.values);
				}
			}
			WorkerPickAdapter.this.notifyDataSetChanged();
			emptyListener.onFilterDone();
		}

	}

	@Override
	public boolean isItemViewTypePinned(int position) {
		// Receives a view type despite the parameter name, and returns true only for type 1, the
		// header type.
		return position == 1;
	}
}
