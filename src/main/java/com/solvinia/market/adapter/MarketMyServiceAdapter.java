/*
 * Binds the user's service records to list rows showing a rounded thumbnail, the service name, a
 * formatted creation time and an optional reply. Rows reuse a holder kept in the view tag, and
 * images fade in only on the first successful load of each URI.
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

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.market.bean.MarketMyServiceBean;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 市场我的服务适配器
 */
public class MarketMyServiceAdapter extends BaseListAdapter<MarketMyServiceBean>{

	public MarketMyServiceAdapter(List<MarketMyServiceBean> items,
			Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated. Recycled rows take them from
		// the holder in the tag.
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.market_my_service_item, null);
			holder.icon = (ImageView)view.findViewById(R.id.iv_product_logo);
			holder.titleText = (TextView)view.findViewById(R.id.tv_product_title);
			holder.timeText = (TextView)view.findViewById(R.id.tv_time);
			holder.contentText = (TextView)view.findViewById(R.id.tv_cont);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		MarketMyServiceBean item = items.get(position);
		holder.titleText.setText(item.getSpname());
		holder.timeText.setText(DateUtil.formatDate(item.getCreated()));
		ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getThumb(),holder.icon,ImageOptionsManager.getInstance().getRoundedOptions(),new FadeInImageListener());
		
		// The reply view is hidden when there is no reply and shown otherwise. Both branches set
		// visibility because a recycled row may arrive in the other state.
		if(TextUtils.isEmpty(item.getReply_record())){
			holder.contentText.setVisibility(View.GONE);
		}else{
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(item.getReply_record());
		}
		
		return view;
	}
	
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of already-faded URIs is shared by every instance of this adapter
		 * and grows for the life of the process.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// The fade plays only for a non-null bitmap whose URI is not yet recorded. Later
				// loads of the same URI appear without animation, and failed loads leave the URI
				// unrecorded.
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}
	
	class ViewHolder{
		ImageView icon;
		TextView titleText;
		TextView timeText;
		TextView contentText;
	}

}
