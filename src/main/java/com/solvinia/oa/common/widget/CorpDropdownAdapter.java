/*
 * Adapts a list of Corp entries into dropdown rows showing each full name, and puts a tick image
 * into the pressed state on the one row whose position equals the stored selected index.
 */
package com.solvinia.oa.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.common.adapter.BaseListAdapter;
import com.huhoochat.R;

import java.util.List;

/**
 * 企业下拉
 * 
 */
public class CorpDropdownAdapter extends BaseListAdapter<Corp> {

	private List<Corp> corps;
	private int selectedIndex = 0;
	private Context context2;

	public CorpDropdownAdapter(List<Corp> data, Context context) {
		super(data, context);
		this.corps = data;
		this.context2 = context;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Indexes at or past the list size are ignored and the old selection is kept; with 3
		// corps, setSelectedIndex(3) changes nothing.
		if (selectedIndex < corps.size()) {
			this.selectedIndex = selectedIndex;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the pressed state below is set explicitly for
		// both the selected and the unselected case.
		convertView = inflater.inflate(R.layout.oa_view_listitem_navidropdown, null);

		Corp c = corps.get(position);
		TextView itemname = (TextView) convertView.findViewById(R.id.navidropdown_itemName_tv);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.navidropdown_tick_img);
		itemname.setText(c.getFullName());
		if (selectedIndex == position) {
			imageView.setPressed(true);
		} else {
			imageView.setPressed(false);
		}
		return convertView;
	}

}
