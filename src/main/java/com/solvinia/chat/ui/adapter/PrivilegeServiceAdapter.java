/*
 * Shows a list of privilege services with name, price text, description, a picture and a label
 * image, and opens a detail screen when a row is tapped. Search and category results both replace
 * the entire list held by the base adapter and refresh it, showing a toast when the result is null
 * or empty. Images go through the shared image loader with its rounded display options and a plain
 * fade listener.
 */
package com.solvinia.chat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.ui.activity.ActSolviniaServiceDetail;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.oa.institution.bean.PrivilegeServiceExtendObj;
import com.huhoochat.R;

import java.util.List;

/**
 * 特权服务的ListView的适配器
 * 
 */
public class PrivilegeServiceAdapter extends BaseListAdapter<PrivilegeServiceExtendObj> {

	public PrivilegeServiceAdapter(List<PrivilegeServiceExtendObj> dataList, Context context) {
		super(dataList, context);
	}

	/**
	 * On a null or empty result the current rows are still cleared, so the list goes blank instead
	 * of keeping the previous results, and a toast says no matching service was found.
	 */
	public void showSearchResult(List<PrivilegeServiceExtendObj> data) {
		if (CollectionUtils.isEmpty(data)) {
			Toast.makeText(context, "很抱歉!没有相关服务~", Toast.LENGTH_SHORT).show();
			this.getItems().clear();
			notifyDataSetChanged();
		} else {
			this.getItems().clear();
			this.getItems().addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same replace-and-refresh as showSearchResult; only the toast text for an empty category
	 * differs.
	 */
	public void showCategoryResult(List<PrivilegeServiceExtendObj> data) {
		if (CollectionUtils.isEmpty(data)) {
			Toast.makeText(context, "很抱歉!暂无该类别的服务~", Toast.LENGTH_SHORT).show();
			this.getItems().clear();
			notifyDataSetChanged();
		} else {
			this.getItems().clear();
			this.getItems().addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the row's child views in the view tag so a recycled row can be rebound without
	 * repeated lookups.
	 */
	class ServiceViewHolder {

		ImageView pic;

		TextView name;

		TextView price;

		TextView description;
		
		ImageView iconBg;

		RelativeLayout container;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows come from the base adapter's list, so position must be below its current size.
		final PrivilegeServiceExtendObj item = (PrivilegeServiceExtendObj) this.getItems().get(position);
		ServiceViewHolder holder = null;
		if (convertView == null) {
			holder = new ServiceViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context); // 渲染器
			convertView = inflater.inflate(R.layout.oa_view_list_item_privilege_service, null);

			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_service_item);

			holder.pic = (ImageView) convertView.findViewById(R.id.iv_service_pic);

			holder.name = (TextView) convertView.findViewById(R.id.tv_service_name);

			holder.price = (TextView) convertView.findViewById(R.id.tv_service_price);

			holder.description = (TextView) convertView.findViewById(R.id.tv_service_description);
			
			holder.iconBg = (ImageView) convertView.findViewById(R.id.iv_service_icon_bg);

			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}

		holder.name.setText(item.getName());
		holder.price.setText(item.getPriceDesc());
		holder.description.setText(item.getDetail());
		
		// The listener is replaced on every bind so a recycled row opens the service it currently
		// shows; the detail screen receives that service's id under the key "id".
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActSolviniaServiceDetail.class);
				intent.putExtra("id", item.getId());
				context.startActivity(intent);
			}
		});

		String picUrl = item.getImageUrl();
		String bgUrl = item.getLableImageUrl();
		
		// No request is made for a null or empty URL; any pending load is cancelled and the ImageView is cleared.
		if (picUrl != null && !picUrl.equals("")) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(picUrl, holder.pic,
					ImageOptionsManager.getInstance().getRoundedOptions(),
					new PlainFadeImageListener());
		} else {
			// On a recycled row a load started for an earlier service would otherwise finish into
			// this ImageView and show the wrong picture.
			ImageOptionsManager.getInstance().getImageLoader().cancelDisplayTask(holder.pic);
			holder.pic.setImageDrawable(null);
		}
		// The label image follows the same rule as the picture, independently, so a row can have
		// one image and not the other.
		if (bgUrl != null && !bgUrl.equals("")) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(bgUrl, holder.iconBg, 
					ImageOptionsManager.getInstance().getRoundedOptions(),
					new PlainFadeImageListener());
		} else {
			ImageOptionsManager.getInstance().getImageLoader().cancelDisplayTask(holder.iconBg);
			holder.iconBg.setImageDrawable(null);
		}
		
		return convertView;
	}

}
