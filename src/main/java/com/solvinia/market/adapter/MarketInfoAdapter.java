/*
 * Binds market information items to list rows. Each row shows a bracketed category label, a title,
 * a summary, a shortened creation time and a rounded image. Row views are inflated once and then
 * reused through a holder stored in the view tag. Images go through the shared image loader with a
 * listener that fades each URI in only the first time it finishes loading.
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
import com.solvinia.market.bean.MarketInfoItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MarketInfoAdapter extends BaseListAdapter<MarketInfoItem>{

	public MarketInfoAdapter(List<MarketInfoItem> items, Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means no recycled row is available, so the layout is inflated and its child
		// views are looked up once. Otherwise the holder saved in the tag supplies them without
		// further lookups.
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.market_info_list_item, null);
			holder.icon = (ImageView)view.findViewById(R.id.iv_market_info_img);
			holder.typeText = (TextView)view.findViewById(R.id.tv_market_info_type);
			holder.titleText = (TextView)view.findViewById(R.id.tv_market_info_title);
			holder.contentText = (TextView)view.findViewById(R.id.tv_market_info_content);
			holder.timeText = (TextView)view.findViewById(R.id.tv_market_info_time);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		MarketInfoItem item = items.get(position);
		// Only category codes "1" to "4" set a label here; any other code clears the type text.
		if(item.getCategory().equals("1")){
			holder.typeText.setText("[公告]");
		}else if(item.getCategory().equals("2")){
			holder.typeText.setText("[政策]");
		}else if(item.getCategory().equals("3")){
			holder.typeText.setText("[新闻]");
		}else if(item.getCategory().equals("4")){
			holder.typeText.setText("[活动]");
		}else{
			holder.typeText.setText("");
		}
		if(!TextUtils.isEmpty(item.getTitle()))
			holder.titleText.setText(item.getTitle());
		if(!TextUtils.isEmpty(item.getSummary()))
			holder.contentText.setText(item.getSummary());
		// Keeps the first ten characters of the creation time. A non-empty value shorter than ten
		// characters makes subSequence throw.
		if(!TextUtils.isEmpty(item.getCreated_at()))
			holder.timeText.setText(item.getCreated_at().subSequence(0, 10));
		// Category "4" rows show the posters image, and every other category shows the thumbnail.
		if(item.getCategory().equals("4"))
			ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getPosters(),holder.icon,ImageOptionsManager.getInstance().getRoundedOptions(),new FadeInImageListener());
		else
			ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getThumbnail(),holder.icon,ImageOptionsManager.getInstance().getRoundedOptions(),new FadeInImageListener());
		
		return view;
	}
	
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance of this adapter for the life of the
		 * process, and a URI fades in once even when many rows show it. Entries are only ever
		 * added.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips the animation and leaves the URI unrecorded, so a later
				// successful load of that URI still fades in. A URI already recorded appears
				// without animation.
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
		TextView typeText;
		TextView titleText;
		TextView contentText;
		TextView timeText;
	}

}
