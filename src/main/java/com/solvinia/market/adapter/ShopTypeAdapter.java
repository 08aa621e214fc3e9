/*
 * Binds shop category entries to grid cells, each with an icon and a shortened label. The
 * constructor builds one set of image options for every icon load: a fixed placeholder for
 * loading, an empty URI and a failure, memory and disk caching, and rounded corners. getView
 * either loads the icon URL through the shared image loader or shows that same placeholder
 * drawable as a background. A static URL list makes each icon fade in only on its first completed
 * load.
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
import com.solvinia.market.bean.MarketShopTypeItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShopTypeAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so later changes to it show once
     * notifyDataSetChanged is called.
     */
    private List<MarketShopTypeItem> items;
    private Context context;
    private DisplayImageOptions options;

    public ShopTypeAdapter(Context context, List<MarketShopTypeItem> items) {
        this.context = context;
        this.items = items;

        // RoundedBitmapDisplayer(20) rounds corners with a 20-pixel radius; the same placeholder
        // covers loading, empty URI and failure.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.service_type_icon_all).showImageForEmptyUri(
                R.drawable.service_type_icon_all).showImageOnFail(
                R.drawable.service_type_icon_all).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).displayer(

                        new RoundedBitmapDisplayer(20)).build();


    }

    @Override
    public int getCount() {
        // Returns 0 when CollectionUtils.isEmpty reports the list empty, so items.get is never
        // reached for such a list.
        return !CollectionUtils.isEmpty(items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so entries can only be read from the list, not through
        // AdapterView.getItemAtPosition.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopTypeViewHolder holder;
        // Read before the recycle check, so the position must be a valid index into items.
        MarketShopTypeItem item = items.get(position);
        if (null == convertView) {
            holder = new ShopTypeViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.oa_view_institution_privilege_service_gridview_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_service_type_icon);
            holder.label = (TextView) convertView.findViewById(R.id.tv_service_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ShopTypeViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(item.getLbname())) {
            String label = item.getLbname();
            // Every occurrence of each of the two literal substrings is removed, since
            // String.replace replaces all matches; the contains checks only skip the call when
            // there is nothing to remove.
            if (label.contains("服务")){
                label = label.replace("服务","");
            }
            if (label.contains("、")){
                label = label.replace("、","");
            }
            holder.label.setText(label);
        } else {
            holder.label.setText("");
        }
        if (TextUtils.isEmpty(item.getAndroid_icon())) {
            // Clears any image left by a recycled cell before the placeholder is set as the
            // background.
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(R.drawable.service_type_icon_all);
        } else {
            // Uses the options built in the constructor, not the manager's shared plain or rounded
            // options.
            ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getAndroid_icon(), holder.icon,
                    options, new ShopTypeImageListener());
        }

        return convertView;
    }

    class ShopTypeViewHolder {
        ImageView icon;
        TextView label;
    }

    private static class ShopTypeImageListener extends SimpleImageLoadingListener {

        /**
         * Kept apart from ShopAdapter's list, so a URL used in both adapters fades in once in
         * each.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads are not recorded, so a URL that later loads successfully still gets its
            // first fade.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

}
