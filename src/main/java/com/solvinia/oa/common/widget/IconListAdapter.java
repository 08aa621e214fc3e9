/*
 * Adapts parallel arrays of labels and drawable resource ids into list rows, one row per label,
 * with a fresh row inflated on every getView call.
 */
package com.solvinia.oa.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huhoochat.R;

public class IconListAdapter extends BaseAdapter {

	String[] labels;
	int[] icons;
	LayoutInflater inflater;

	public IconListAdapter(String[] labels, int[] icons, LayoutInflater inflater) {
		this.labels = labels;
		this.icons = icons;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.oa_view_listitem_approve_navidropdown, null);

		ImageView icon = (ImageView) convertView.findViewById(R.id.approve_navilistItemIcon_imageView);
		TextView label = (TextView) convertView.findViewById(R.id.approve_navilistItemName_textView);

		// A null icons array hides every icon; otherwise it must hold at least as many ids as
		// there are labels, since both arrays are indexed by the same position.
		if (icons != null) {
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(icons[position]);
		} else {
			icon.setVisibility(View.GONE);
		}

		label.setText(labels[position]);
		return convertView;
	}

}
