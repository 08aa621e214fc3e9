/*
 * Binds shop entries, kept by BaseListAdapter in items, to rows showing a logo, the shop name and
 * a category name. Logos load asynchronously with the shared rounded display options. A listener
 * fades each image in the first time its URL finishes loading, and later loads of the same URL
 * appear without the fade.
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
import com.solvinia.market.bean.MarketShopItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShopAdapter extends BaseListAdapter<MarketShopItem> {

    public ShopAdapter(List<MarketShopItem> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder holder;
        if (null == convertView) {
            holder = new ShopViewHolder();

            // Uses the context field from BaseListAdapter, not the application context used by the
            // other list adapters.
            convertView = LayoutInflater.from(context).inflate(R.layout.market_shop_list_item, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_shop_title);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_shop_desc);
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        // getData() is used without a null check, so every shop item must carry non-null data.
        MarketShopItem shopItem = items.get(position);

        // Null or empty names become an empty string, so a recycled row never shows the previous
        // shop's text.
        if (!TextUtils.isEmpty(shopItem.getData().getShopname())) {
            holder.title.setText(shopItem.getData().getShopname());
        } else {
            holder.title.setText("");
        }

        if (!TextUtils.isEmpty(shopItem.getCatname())) {
            holder.desc.setText(shopItem.getCatname());
        } else {
            holder.desc.setText("");
        }

        // A new listener is made for every bind, but its URL list is static, so first-display
        // tracking is shared by every ShopAdapter.
        ImageOptionsManager.getInstance().getImageLoader().displayImage(shopItem.getData().getLogo(), holder.logo,
                    ImageOptionsManager.getInstance().getRoundedOptions(), new ShopImageListener());

        return convertView;
    }

    private static class ShopImageListener extends SimpleImageLoadingListener {

        /**
         * Holds each URL that has finished loading once; entries are only ever added, and each add
         * or contains call is locked on its own.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that yields no bitmap is neither faded nor recorded, so a later successful
            // load of that URL still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // A 500 ms fade, run only on the first successful load of a URL.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    class ShopViewHolder {
        ImageView logo;
        TextView title;
        TextView desc;
    }
}
