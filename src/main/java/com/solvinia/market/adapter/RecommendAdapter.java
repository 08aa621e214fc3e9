/*
 * Shows a single list of service entries, held by BaseListAdapter, as rows with a picture, a
 * title, a description and an optional price. Tapping a row opens the product detail screen.
 * getView stores each row's position in a keyed tag and sets the adapter as the click listener.
 * onClick reads the position back, looks up the entry and sends its ids plus a minimal product
 * list item built from its title and picture.
 */
package com.solvinia.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.market.bean.MarketProductInfoItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.ServiceProductBean;
import com.solvinia.market.ui.ActSolviniaProductDetail;
import com.huhoochat.R;

import java.util.List;

public class RecommendAdapter extends BaseListAdapter<ServiceProductBean>
		implements OnClickListener {

	public RecommendAdapter(List<ServiceProductBean> items, Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder;

		ServiceProductBean item = getItem(position);

		if (null == convertView) {
			convertView = LayoutInflater.from(AppContextHolder.getContext())
					.inflate(R.layout.market_recommend_lv_item, null);

			holder = new RecommendViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.iv_service_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_service_name);
			holder.desc = (TextView) convertView
					.findViewById(R.id.tv_service_description);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_service_price);

			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}

		// Rewritten on every bind because a recycled row moves to a new position.
		convertView.setTag(R.id.id_position, position);
		convertView.setOnClickListener(this);

		if (item != null) {
			ImageOptionsManager.getInstance().getImageLoader()
					.displayImage(item.getAc_pic(), holder.pic,
							ImageOptionsManager.getInstance().getPlainOptions(), null);

			holder.name.setText(item.getAc_title());

			// getAc_data() is read without a null check, so every item must carry a non-null
			// array. An array with no entries clears the description and hides the price.
			if (item.getAc_data().length == 1) {
				holder.desc.setText(item.getAc_data()[0]);
				// Clears single-line mode that a recycled row may still have from the two-entry
				// branch.
				holder.desc.setSingleLine(false);
				holder.desc.setMaxLines(2);
				holder.desc.setEllipsize(TruncateAt.END);
				holder.price.setVisibility(View.GONE);
			} else if (item.getAc_data().length > 1) {
				// With two or more entries, entry 0 is a one-line description and entry 1 is the
				// price; later entries are ignored.
				holder.desc.setText(item.getAc_data()[0]);
				holder.desc.setSingleLine(true);
				holder.desc.setEllipsize(TruncateAt.END);
				holder.price.setText(item.getAc_data()[1]);
				holder.price.setVisibility(View.VISIBLE);
			} else {
				holder.desc.setText("");
				// The price text is cleared as well as hidden, so a recycled row keeps no old
				// price.
				holder.price.setText("");
				holder.price.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.id_position);

		// Unlike getView, this path has no null check on the entry, so the tagged position must
		// still map to an entry when the tap arrives.
		ServiceProductBean serviceItem = getItem(position);

		Intent intent = new Intent(getContext(), ActSolviniaProductDetail.class);
		intent.putExtra("_product_cat_id", serviceItem.getAc_catid());
		intent.putExtra("_product_goods_id", serviceItem.getAc_goodid());
		intent.putExtra("_product_shop_id", serviceItem.getAc_shopid());

		// The detail screen receives the same extra type here as for products, built only from the
		// service's title and picture.
		MarketProductListItem item = new MarketProductListItem();
		MarketProductInfoItem info = new MarketProductInfoItem();
		info.setSpname(serviceItem.getAc_title());
		info.setThumb(serviceItem.getAc_pic());
		item.setInfo(info);
		intent.putExtra("_market_product_list_item", item);

		getContext().startActivity(intent);

	}

	private class RecommendViewHolder {
		ImageView pic;
		TextView name;
		TextView desc;
		TextView price;
	}

}
