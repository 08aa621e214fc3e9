/*
 * Shows service categories as a grid of icon plus name. getCount treats a null or empty list as
 * zero cells, so the grid shows nothing instead of failing. Each bind either loads the category's
 * image URL into the icon or, with no URL, cancels any pending load, clears the image and falls
 * back to a fixed background drawable.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.oa.institution.bean.PrivilegeServiceListTypeExtendObj;
import com.huhoochat.R;

import java.util.List;

/**
 * PrivilegeServiceTypeAdapter
 *
 */
public class PrivilegeServiceTypeAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<PrivilegeServiceListTypeExtendObj> data;
	
	public PrivilegeServiceTypeAdapter(Context context, List<PrivilegeServiceListTypeExtendObj> data) {
		this.context = context;
		this.data = data;
	}
	
	class TypeViewHolder {
		
		ImageView icon;
		
		TextView name;
		
	}
	
	@Override
	public int getCount() {
		return CollectionUtils.isEmpty(data) ? 0 : data.size(); 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only reached for positions below getCount, so data is non-null here.
		PrivilegeServiceListTypeExtendObj item = (PrivilegeServiceListTypeExtendObj) data.get(position);
		TypeViewHolder holder = null;
		if (convertView == null) {
			holder = new TypeViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.oa_view_institution_privilege_service_gridview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_service_type_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_service_type_name);
			convertView.setTag(holder);
		} else {
			holder = (TypeViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getName());
		// A null or empty URL skips the network request entirely.
		if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getImageUrl(), holder.icon, 
					ImageOptionsManager.getInstance().getRoundedOptions(), 
					new PlainFadeImageListener());
		} else {
			// Cancelling stops a load started for the category previously shown in this recycled
			// cell from landing here.
			ImageOptionsManager.getInstance().getImageLoader().cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			// The fallback is set as the background; with the image cleared above, the background
			// is what shows.
			holder.icon.setBackgroundResource(R.drawable.service_type_icon_all);
		}
		return convertView;
	}

	
}
