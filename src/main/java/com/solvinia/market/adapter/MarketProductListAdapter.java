/*
 * Binds product list entries to rows with a rounded thumbnail, a name, a description and an
 * optional price, taken from each item's info and data list. Rows are inflated from the
 * application context held by AppContextHolder and reuse a holder kept in the view tag. Images
 * fade in only on the first successful load of each URI.
 */
package com.solvinia.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.market.bean.MarketProductListItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品列表适配器
 */
public class MarketProductListAdapter extends BaseListAdapter<MarketProductListItem>{

	public MarketProductListAdapter(List<MarketProductListItem> items,
			Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null){
			view = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.market_home_product_lv_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(R.id.iv_service_pic);
			holder.nameText = (TextView)view.findViewById(R.id.tv_service_name);
			holder.descriptionText = (TextView)view.findViewById(R.id.tv_service_description);
			holder.priceText = (TextView)view.findViewById(R.id.tv_service_price);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		MarketProductListItem item  = items.get(position);
		// The name is set only when it is non-empty; otherwise the view keeps its current text.
		if(!TextUtils.isEmpty(item.getInfo().getSpname()))
			holder.nameText.setText(item.getInfo().getSpname());
		// One data entry is a two-line description with the price hidden. Two or more entries put
		// the first in a one-line description and the second in the price. A null or empty list
		// clears the description and hides the price.
		ArrayList<String> list = item.getData();
		if(!CollectionUtils.isEmpty(list)){
			// Line settings are applied in both branches because a recycled row may come from the
			// other case. For example, data [d] shows d over up to two lines, while data [d, p]
			// shows d on one ellipsized line and p as the price.
			if(list.size() == 1){
				holder.descriptionText.setText(list.get(0));
				//产品描述
				holder.descriptionText.setSingleLine(false);
				holder.descriptionText.setMaxLines(2);
				holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
				holder.priceText.setVisibility(View.GONE);
			}else if(list.size() > 1){
				holder.descriptionText.setText(list.get(0));
				holder.descriptionText.setSingleLine(true);
				holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
				holder.priceText.setText(list.get(1));
				holder.priceText.setVisibility(View.VISIBLE);
			}
		}else{
			// Clearing both texts here means a recycled row shows no leftover description or
			// price.
			holder.descriptionText.setText("");
			holder.priceText.setText("");
			holder.priceText.setVisibility(View.GONE);
		}
		
		// Every row requests its thumbnail through the shared loader with rounded options, and the
		// listener decides whether to fade it in.
		ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getInfo().getThumb(),holder.icon,ImageOptionsManager.getInstance().getRoundedOptions(),new FadeInImageListener());
		return view;
	}
	
	private static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Static and shared across instances, so a URI fades in once per process. Entries are only
		 * ever added.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// Successful loads of an already recorded URI show without animation. Failed
				// loads, which have a null bitmap, are not recorded.
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView nameText;
		TextView descriptionText;
		TextView priceText;
	}

}
