/*
 * Employee list that allows at most one checked row. selectedEmployee holds the current choice,
 * and getView checks the box only for that exact object. A click handler on the checkbox enforces
 * the one-person limit and shows a toast naming the employee already chosen.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.oa.approve.bean.PickEmployeeUIBean;
import com.huhoochat.R;

import java.util.ArrayList;

public class SingleChoiceEmployeeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<PickEmployeeUIBean> items;

	boolean selected = false;

	/**
	 * Null means no one is chosen; it is compared by reference against entries of items.
	 */
	PickEmployeeUIBean selectedEmployee = null;

	public SingleChoiceEmployeeAdapter(ArrayList<PickEmployeeUIBean> items,
			Context context) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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

		SingleChoiceViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SingleChoiceViewHolder();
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
			viewHolder = (SingleChoiceViewHolder) convertView.getTag();
		}

		// The box state is set on every bind from selectedEmployee alone, so a recycled row never
		// keeps another row's check.
		if (selectedEmployee == employee)
			viewHolder.checkBox.setChecked(true);
		else
			viewHolder.checkBox.setChecked(false);

		viewHolder.name.setText(employee.name);

		final SingleChoiceViewHolder finalHolder = viewHolder;
		// A click listener, not a check-change listener, so the setChecked calls during binding do
		// not run the selection logic. When it runs, the box has already toggled, so isChecked()
		// gives the new state.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finalHolder.checkBox.isChecked()) // 勾上
				{
					// Example: with A selected, tapping B checks B, which is undone here, and the
					// toast names A.
					if (selectedEmployee != null) {
						finalHolder.checkBox.setChecked(false);
						Toast.makeText(context,
								"只能选择一人，当前已经选择了"
										+ selectedEmployee.name,
								Toast.LENGTH_SHORT).show();
					} else {
						finalHolder.checkBox.setChecked(true);
						employee.isChecked = true;
						selectedEmployee = employee;
					}
				} else // 未选中
				{

					// Only the selected employee's box can be checked, so unchecking a box always
					// clears the current selection.
					finalHolder.checkBox.setChecked(false);
					employee.isChecked = false;
					selectedEmployee = null;
				}
			}
		});
		return convertView;
	}

	private class SingleChoiceViewHolder {
		public RelativeLayout container;
		public CheckBox checkBox;
		public ImageView icon;
		public TextView name;
	}
}
