/*
 * Binds service category items to grid cells showing an icon and a shortened name. The constructor
 * builds image options that show a default icon while loading, for an empty URI and on failure.
 * They also cache in memory and on disk and round corners with radius 20. Cells reuse a holder
 * from the view tag, and remote icons fade in only the first time each URI loads.
 */
package com.solvinia.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.market.bean.MarketProductTypeItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 特权服务-服务分类适配器
 *
 */
public class MarketProductTypeAdapter extends BaseAdapter {

	/**
	 * Kept as the reference passed in. getCount treats a null or empty list as zero rows.
	 */
	private List<MarketProductTypeItem> items;
	private Context context;
	private DisplayImageOptions displayOptions;

	public MarketProductTypeAdapter(Context context, List<MarketProductTypeItem> items) {

		this.context = context;
		this.items = items;

		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.service_type_icon_all)
				.showImageForEmptyUri(R.drawable.service_type_icon_all).showImageOnFail(R.drawable.service_type_icon_all)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isEmpty(items) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so items can't be fetched
		// back through this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		MarketProductTypeItem item = items.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.oa_view_institution_privilege_service_gridview_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_service_type_icon);
			holder.nameText = (TextView) view.findViewById(R.id.tv_service_type_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (!TextUtils.isEmpty(item.getName())) {
			String name = item.getName();
			// Every occurrence of "服务" and of "、" is removed from the name, so "X服务、Y" becomes
			// "XY". An empty or null name clears the text.
			if (name.contains("服务"))
				name = name.replace("服务", "");
			if (name.contains("、")) {
				name = name.replace("、", "");
			}
			holder.nameText.setText(name);
		} else {
			holder.nameText.setText("");
		}
		// With no icon URL, the default icon is set as the view's background. A loaded image is
		// set as the view's image instead.
		if (TextUtils.isEmpty(item.getAndroid_icon())) {
			// Clearing the image first stops a recycled cell from showing an earlier item's icon
			// over the default background.
			holder.icon.setImageDrawable(null);
			holder.icon.setBackgroundResource(R.drawable.service_type_icon_all);
		} else {
			// Uses this adapter's own options rather than the shared rounded options, so the
			// loading, empty and failed states show the default icon.
			ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getAndroid_icon(), holder.icon, displayOptions, new FadeInImageListener());

		}

		return view;
	}

	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Shared across instances for the life of the process, and records each URI after its
		 * first fade. Failed loads are not recorded.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView nameText;
	}

}
