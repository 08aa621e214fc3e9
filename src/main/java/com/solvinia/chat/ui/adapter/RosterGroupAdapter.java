/*
 * Lists roster groups by name and marks the one whose name equals selectedName with a choice
 * indicator.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvinia.chat.bean.RosterGroup;
import com.huhoochat.R;

/**
 * RosterGroupAdapter for choose group.
 */
public class RosterGroupAdapter extends ArrayAdapter<RosterGroup> {
	private String selectedName;

	public RosterGroupAdapter(Context context) {
		super(context, R.layout.oa_view_list_item_roster_group);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.oa_view_list_item_roster_group, null);
		}
		RosterGroup item = getItem(position);
		// A null item is shown with an empty name.
		String name = (item == null) ? "" : item.getName();
		// With selectedName null no row matches; INVISIBLE rather than GONE keeps the indicator's
		// space so names stay aligned.
		if (name != null && name.equals(selectedName)) {
			convertView.findViewById(R.id.id_choose).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.id_choose).setVisibility(View.INVISIBLE);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.id_name);
		nameView.setText(name);
		return convertView;
	}

	/**
	 * Redraws all rows so the mark moves to the newly chosen group.
	 */
	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
		notifyDataSetChanged();
	}

}
