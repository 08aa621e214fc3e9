/*
 * Shows workers followed by departments in one list view and filters both by a text query. Each
 * kind is kept twice: an "all" list filled by setWorkers or setDepts, and a filtered list that
 * getCount, getItem and getView read. getItemType maps positions onto the filtered workers first,
 * then the filtered departments. The filter matches a worker on full name plus pinyin and a
 * department on full name, and an empty query restores the full lists.
 */
package com.solvinia.chat.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Dept;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaDeptWorker;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterAdapter extends BaseAdapter implements Filterable {
	
	
	public static final int TYPE_WORKER = 1;
	public static final int TYPE_DEPT = 2;
	/**
	 * Returned for positions outside the list. getItem then gives null and getView binds nothing.
	 */
	public static final int TYPE_OTHER = 3;
	
	/**
	 * The "all" lists hold the last data passed to the setters and are what each filter pass
	 * searches. The filtered lists are what the list shows.
	 */
	private List<WorkerInfo> allWorkers = new ArrayList<WorkerInfo>();
	private List<WorkerInfo> filteredWorkers = new ArrayList<WorkerInfo>();
	private List<Dept> allDepts = new ArrayList<Dept>();
	private List<Dept> filteredDepts = new ArrayList<Dept>();
	private RosterFilter rosterFilter = new RosterFilter();
	private Context context;
	
	public RosterAdapter(Context that) {
		context = that;
	}
	
	@Override
	public int getCount() {
		// The count is the number of filtered workers plus the number of filtered departments.
		int cnt = 0;
		if (filteredWorkers != null) {
			cnt += filteredWorkers.size();
		}
		
		if (filteredDepts != null) {
			cnt += filteredDepts.size();
		}
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		switch (getItemType(position)) {
		case TYPE_WORKER:
			// Worker positions index the filtered worker list directly.
			obj = filteredWorkers.get(position);
			break;
		case TYPE_DEPT:
			// Department positions are offset by the worker count. With 3 workers, position 3
			// gives department 0.
			int workerCnt = filteredWorkers != null ? filteredWorkers.size() : 0;
			obj = filteredDepts.get(position - workerCnt);
			break;
		}
		return obj;
	}
	
	// workers come first, then departments
	private int getItemType(int position) {
		// wMax is the last worker position and dMax the last department position. With 2 workers
		// and 3 departments, wMax is 1 and dMax is 4, so positions 0 and 1 are workers and
		// positions 2 to 4 are departments.
		if (position >= 0 && position < getCount()) {
			int wMax = -1;
			if (filteredWorkers != null) {
				wMax = filteredWorkers.size() - 1;
			}
			
			int dMax = wMax;
			if (filteredDepts != null) {
				dMax = wMax + filteredDepts.size();
			}
			
			if (position <= wMax) {
				return TYPE_WORKER;
			} else if (position > wMax && position <= dMax) {
				return TYPE_DEPT;
			}
			
		}
		return TYPE_OTHER;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when filtering moves it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The list reuses rows, so each branch below resets the name, avatar and click listeners
		// that a reused row may still carry from another item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_roster, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
			holder.avatarView = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		switch (getItemType(position)) {
		case TYPE_WORKER:
			final WorkerInfo worker = (WorkerInfo) getItem(position);
			if (!TextUtils.isEmpty(worker.getFullname())) {
				holder.nameView.setText(worker.getFullname());
			} else {
				holder.nameView.setText("");
			}
			
			// Tapping the row opens the chat screen with a new conversation of chat type 1 aimed
			// at this worker.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Conversation conversation = new Conversation();
					conversation.setChatType(1);
					conversation.setTargetId(worker.getUserId());
					conversation.setTargetName(worker.getFullname());
					conversation.setTargetAvatar(worker.getUserAvatar());
					
					Intent intent = new Intent(context, ActSolviniaChat.class);
					intent.putExtra("conversation", conversation);
					context.startActivity(intent);
					
				}
			});
			
			// Tapping the avatar opens the profile screen. The real name is set only when
			// isNoUserInfo is false.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(worker.getUserId());
					if (!worker.isNoUserInfo()) {
						userInfo.setRealName(worker.getFullname());
					}
					userInfo.setAvatar(worker.getUserAvatar());
					Intent intent = new Intent(context, ActSolviniaProfile.class);
					intent.putExtra("user_info", userInfo);
					intent.putExtra("corp_id", worker.getCorpId());
					context.startActivity(intent);
				}
			});
			
			// An empty avatar URL falls back to the default avatar drawable, which replaces any
			// image left over from a reused row.
			if (!TextUtils.isEmpty(worker.getUserAvatar())) {
				holder.avatarView.setSource(worker.getUserAvatar());
			} else {
				Drawable avatar = context.getResources().getDrawable(R.drawable.ic_avatar);
				holder.avatarView.setImageDrawable(avatar);
			}
			break;
		case TYPE_DEPT:
			final Dept dept = (Dept) getItem(position);
			if (!TextUtils.isEmpty(dept.getFullName())) {
				holder.nameView.setText(dept.getFullName());
			} else {
				holder.nameView.setText("");
			}
			Drawable avatar = context.getResources().getDrawable(R.drawable.ic_group);
			holder.avatarView.setImageDrawable(avatar);
			// Department rows clear the avatar listener that a reused worker row may have set, so
			// tapping the icon does nothing.
			holder.avatarView.setOnClickListener(null);
			holder.avatarView.setClickable(false);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActSolviniaDeptWorker.class);
					intent.putExtra("dept_name", dept.getFullName());
					intent.putExtra("dept_id", dept.getDeptId());
					intent.putExtra("corp_id", dept.getCorpId());
					context.startActivity(intent);
				}
			});
			
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Replaces both worker lists with the given items, which also drops any active filter. The
	 * method is synchronized so that performFiltering, which locks the adapter, never reads
	 * allWorkers halfway through an update. A null argument throws from addAll.
	 */
	public synchronized void setWorkers(List<WorkerInfo> workers) {
		filteredWorkers.clear();
		allWorkers.clear();
		filteredWorkers.addAll(workers);
		allWorkers.addAll(workers);
		super.notifyDataSetChanged();
	}
	
	/**
	 * Works like setWorkers, but for departments, and under the same lock.
	 */
	public synchronized void setDepts(List<Dept> depts) {
		filteredDepts.clear();
		allDepts.clear();
		filteredDepts.addAll(depts);
		allDepts.addAll(depts);
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return rosterFilter;
	}
	
	
	private class ViewHolder {
		TextView nameView;
		LoadableUserAvatar avatarView;
	}
	
	private class RosterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread. A null constraint throws at toString.
			String constraintToString = constraint.toString();
			   
			FilterResults filterResults = new FilterResults();
			List<WorkerInfo> cachedWorkerInfoList = new ArrayList<WorkerInfo>();
			List<Dept> cachedDeptList = new ArrayList<Dept>();

			if (!TextUtils.isEmpty(constraintToString)) {
				// The "all" lists are read under the same adapter lock that the setters hold.
				synchronized (RosterAdapter.this) {
				for (WorkerInfo userRosterItem : allWorkers) {
					// Matching is a case-sensitive substring test on the full name joined to the
					// pinyin. A null part is appended as the text "null".
					String searchString = userRosterItem.getFullname() + userRosterItem.getNamePinying();
					if (searchString != null && searchString.contains(constraintToString)) {
						cachedWorkerInfoList.add(userRosterItem);
					}
				}
				
				for (Dept deptItem : allDepts) {
					String searchString = deptItem.getFullName();
					if (searchString != null && searchString.contains(constraintToString)) {
						cachedDeptList.add(deptItem);
					}
				}
				}
				
				// Both result lists travel in one map keyed by the type constants, because
				// FilterResults carries a single value.
				Map<Integer, List<?>> result = new HashMap<Integer, List<?>>();
				result.put(TYPE_WORKER, cachedWorkerInfoList);
				result.put(TYPE_DEPT, cachedDeptList);
				
				filterResults.values = result;
				filterResults.count = cachedWorkerInfoList.size() + cachedDeptList.size();
			} else {
				filterResults.values = null;
				// An empty query returns null values, which publishResults treats as a request to
				// show everything.
				filterResults.count = -1;
			}
			
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and rewrites the filtered lists in place without taking the
			// adapter lock.
			if (results.values != null) {
				Map<Integer, List<?>> filterList = (Map<Integer, List<?>>) results.values;
				
				filteredWorkers.clear();
				filteredWorkers.addAll((List<WorkerInfo>) filterList.get(TYPE_WORKER));
				
				filteredDepts.clear();
				filteredDepts.addAll((List<Dept>) filterList.get(TYPE_DEPT));
			} else {
				filteredWorkers.clear();
				filteredWorkers.addAll(allWorkers);
				
				filteredDepts.clear();
				filteredDepts.addAll(allDepts);
			}
			 
			notifyDataSetChanged();
		}
	}

}
