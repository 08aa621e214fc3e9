/*
 * Feeds a two-level expandable list. Groups are NewFormList categories and children are the
 * NewForm entries from each group's getForms(). Group rows show the category name and an up or
 * down arrow for the expanded state; child rows show the form name. The groups list is kept by
 * reference, and setGroups refills that same list in place.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.oa.approve.bean.NewForm;
import com.solvinia.oa.approve.bean.NewFormList;
import com.huhoochat.R;

import java.util.ArrayList;

public class NewFormAdapter extends BaseExpandableListAdapter {

	Context context;
	LayoutInflater inflater;

	ArrayList<NewFormList> groups;

	public NewFormAdapter(Context context, ArrayList<NewFormList> groups) {
		this.context = context;
		this.groups = groups;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(
				R.layout.oa_view_listchilditem_approve_newform, null);
		TextView nameTextView = (TextView) view
				.findViewById(R.id.approveNewFormList_formName_tv);
		// Each child comes from the group's forms list by position and is cast to NewForm, so
		// every element must be a NewForm.
		nameTextView.setText(((NewForm) groups.get(groupPosition).getForms()
				.get(childPosition)).getName());
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group list or a group with a null forms list reports zero children, for example a
		// category with no forms.
		return (this.groups != null && this.groups.get(groupPosition)
				.getForms() != null) ? this.groups.get(groupPosition).getForms()
				.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return this.groups != null ? this.groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0 and hasStableIds is false, so the list cannot rely on ids to follow items.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Both row kinds are inflated fresh on every call, ignoring convertView.
		View view = inflater.inflate(
				R.layout.oa_view_listgroupitem_approve_newform, null);
		ImageView groupState = (ImageView) view.findViewById(R.id.imageView1);
		TextView textView = (TextView) view
				.findViewById(R.id.approveNewFormItem_title_tv);
		textView.setText(groups.get(groupPosition).getCategory_name());
		
		if (isExpanded)
			groupState.setBackgroundResource(R.drawable.ic_arrowup);
		else
			groupState.setBackgroundResource(R.drawable.ic_arrowdown);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setGroups(ArrayList<NewFormList> result) {
		// The list is emptied and refilled in place, so any holder of getGroups() sees the new
		// contents. Because clear runs first, result must not be that same list, or the groups end
		// up empty.
		this.groups.clear();
		this.groups.addAll(result);

		notifyDataSetChanged();
	}

	public ArrayList<NewFormList> getGroups() {
		return groups;
	}

}
