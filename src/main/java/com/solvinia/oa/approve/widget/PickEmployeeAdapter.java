/*
 * Multi-select employee list with a checkbox per row. Each employee's checked state lives in its
 * bean's isChecked field, so the choice survives row recycling and can be read back from the items
 * list.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.oa.approve.bean.PickEmployeeUIBean;
import com.huhoochat.R;

import java.util.ArrayList;

public class PickEmployeeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<PickEmployeeUIBean> items;

	public PickEmployeeAdapter(ArrayList<PickEmployeeUIBean> items,
			Context context) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PickEmployeeUIBean employee = items.get(position);

		// A new holder is built only when no view is recycled; otherwise it comes from the tag.
		PickEmployeeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PickEmployeeViewHolder();
			convertView = inflater.inflate(
					R.layout.oa_view_listitem_approve_pcikemployee, null);
			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.approvePickEmployeeItem_container);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.approvePickEmployeeItem_checkBox);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.approvePickEmployeeItem_icon_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.approvePickEmployeeItem_name);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (PickEmployeeViewHolder) convertView.getTag();
		}
		// The listener is set before setChecked. setChecked may fire it, and the new listener only
		// writes this employee's own value back. In the reverse order, a recycled row's old
		// listener could copy this state onto the previous employee.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						employee.isChecked = isChecked;
					}
				});
		viewHolder.checkBox.setChecked(employee.isChecked);
		viewHolder.name.setText(employee.name);
		return convertView;
	}

	private class PickEmployeeViewHolder {
		public RelativeLayout container;
		public CheckBox checkBox;
		public ImageView icon;
		public TextView name;
	}

}
