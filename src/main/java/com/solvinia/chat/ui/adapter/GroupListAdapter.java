/*
 * Shows groups with their name, an owner line and a logo, and filters them by a substring of the
 * name. allGroups is a snapshot of the full list, retaken in notifyDataSetChanged whenever the
 * data changes. The filter scans that snapshot on the worker thread, and publishResults then
 * replaces the shown items. publishResults calls the parent's notifyDataSetChanged so the filtered
 * list never overwrites the snapshot. An empty query restores the snapshot, while a query with no
 * matches empties the list and calls emptyListener.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.processor.GroupMemberProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaGroupDetail;
import com.solvinia.chat.ui.widget.load.LoadableGroupLogo;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends ArrayAdapter<Group> implements Filterable {

	/**
	 * A single filter instance is returned by getFilter.
	 */
	private GroupFilter filter = new GroupFilter();
	private GroupEmptyListener emptyListener;
	// Copy of all groups, taken on the UI thread whenever the data changes outside the filter.
	private volatile List<Group> allGroups = new ArrayList<Group>();

	public GroupListAdapter(Context context) {
		super(context, -1);
	}

	private int getItemLayout() {
		return R.layout.chat_view_list_item_group;
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy holds exactly the items the adapter shows now. If this runs while a filter
		// result is shown, the snapshot shrinks to that result.
		List<Group> copy = new ArrayList<Group>();
		for (int i = 0; i < getCount(); i++) {
			copy.add(getItem(i));
		}
		// A fresh list is assigned rather than the old one mutated, so a filter pass already
		// holding the old reference keeps a stable list.
		allGroups = copy;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both click listeners are attached once per inflated row. They look up the group from the
		// R.id.id_position tag that each bind rewrites, so a recycled row opens the group it
		// currently shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getItemLayout(), null);
			// 监听
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.id_position);
					Group group = getItem(pos);

					if (null != group) {
						// The group's id, name and type go to the chat screen inside a
						// Conversation under the "conversation" extra.
						Conversation conv = new Conversation();
						conv.setChatType(2);
						conv.setTargetId(group.getGroupId());
						conv.setTargetName(group.getName());
						conv.setGroupType(group.getType());

						// 群聊界面
						Intent intent = new Intent(getContext(),
								ActSolviniaChat.class);
						intent.putExtra("conversation", conv);
						getContext().startActivity(intent);
					}
				}
			});
			// Tapping the logo opens group details instead of the chat, using the logo's own
			// position tag.
			convertView.findViewById(R.id.id_corp_logo).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos = (Integer) v.getTag(R.id.id_position);
							Group group = getItem(pos);
							if (null != group) {
								// 群组详情
								Intent intent = new Intent(getContext(),
										ActSolviniaGroupDetail.class);
								intent.putExtra("group", group);
								getContext().startActivity(intent);
							}
						}
					});
		}
		TextView name = (TextView) convertView.findViewById(R.id.id_name);
		LoadableGroupLogo logo = (LoadableGroupLogo) convertView
				.findViewById(R.id.id_corp_logo);

		name.setText(getItem(position).getName());
		//host name
		TextView hostName = (TextView) convertView.findViewById(R.id.id_host_name);
		// The owner name is looked up on every bind. A null or empty name hides the owner line, so
		// a recycled row never keeps another group's owner.
		String owner = ProcessorRegistry.getOrCreateProcessor(
					GroupMemberProcessor.class).getOwnerName(getItem(position).getGroupId());
		if (null != owner && !owner.isEmpty()) {
			hostName.setVisibility(View.VISIBLE);
			// Groups of type 3 use a different label before the owner name.
			if(getItem(position).getType() == 3){
				hostName.setText("酋长:" + owner);
			}else{
				hostName.setText("群主:" + owner);
			}
		}else {
			hostName.setVisibility(View.GONE);
		}

		
		logo.setSource(getItem(position).getLogo());
		// The position tags are written on every bind so the listeners above resolve the right
		// item.
		convertView.setTag(R.id.id_position, position);
		convertView.findViewById(R.id.id_corp_logo).setTag(R.id.id_position,
				position);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private class GroupFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-sensitive substring test. "dev" matches "devops" but not "Dev",
			// and groups with an empty name are skipped.
			String str = constraint.toString();

			FilterResults results = new FilterResults();
			List<Group> groups = new ArrayList<Group>();

			if (!TextUtils.isEmpty(str)) {
				// This scans the copy of all groups taken when the data last changed.
				List<Group> source = allGroups;
				for (int i = 0; i < source.size(); i++) {
					Group e = source.get(i);
					if (!TextUtils.isEmpty(e.getName()))
						if (e.getName().contains(str)) {
							groups.add(e);
						}
				}
				results.count = groups.size();
				results.values = groups;
			} else {
				// An empty query is reported as null values with count -1, which publishResults
				// reads as "show everything".
				results.count = -1;
				results.values = null;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Notify-on-change is switched off so clear and addAll do not trigger the overridden
			// notifyDataSetChanged, which would retake the snapshot from a half-built or filtered
			// list.
			GroupListAdapter.this.setNotifyOnChange(false);
			if (results.values == null) {
				GroupListAdapter.this.clear();
				GroupListAdapter.this.addAll(allGroups);
			} else {
				GroupListAdapter.this.clear();
				if (((ArrayList<Group>) results.values).size() == 0) {
					// emptyListener must be set through setEmptyListener before any query can
					// match nothing.
					emptyListener.onEmptyResult();
				} else {
					GroupListAdapter.this
							.addAll((ArrayList<Group>) results.values);
				}
			}
			// The parent's notifyDataSetChanged refreshes the list without retaking the snapshot;
			// ArrayAdapter's version also turns notify-on-change back on.
			GroupListAdapter.super.notifyDataSetChanged();
		}

	}

	public interface GroupEmptyListener {
		public void onEmptyResult();
	}

	public void setEmptyListener(GroupEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}
}
