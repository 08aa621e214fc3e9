/*
 * Lists Corp full names for a dropdown, with each row's icon hidden. A null list gives zero rows.
 */
package com.solvinia.oa.approve.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.chat.bean.corp.Corp;
import com.huhoochat.R;

import java.util.List;

public class NaviDropdownAdapter extends BaseAdapter {

	List<Corp> corps;
	LayoutInflater inflater;

	public NaviDropdownAdapter(List<Corp> corps, LayoutInflater inflater) {
		this.corps = corps;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return corps != null ? corps.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// No Corp is returned here; a row is identified by its position, which getItemId returns,
		// so callers read corps by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so each bind costs one
		// inflation.
		View itemView = inflater.inflate(
				R.layout.oa_view_listitem_approve_navidropdown, null);
		ImageView icon = (ImageView) itemView
				.findViewById(R.id.approve_navilistItemIcon_imageView);
		TextView name = (TextView) itemView
				.findViewById(R.id.approve_navilistItemName_textView);

		icon.setVisibility(View.GONE);
		name.setText((corps.get(position)).getFullName());

		return itemView;
	}

}
