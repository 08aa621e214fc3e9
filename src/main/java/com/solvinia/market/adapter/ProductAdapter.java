/*
 * Feeds a list view from two lists, service entries and product entries, shown as one sequence
 * with every service first and every product after. The add and clear methods change the lists and
 * call notifyDataSetChanged. getItemType maps a global row position to one of the two lists, and
 * getItem, getView and onClick all route through it. Each row stores its position in a keyed tag,
 * so the adapter, set as every row's click listener, can find the tapped entry and open the
 * product detail screen with its ids.
 */
package com.solvinia.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.market.bean.MarketProductInfoItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.ServiceProductBean;
import com.solvinia.market.ui.ActSolviniaProductDetail;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Both lists are public and start empty. Code that changes them directly, not through the add
     * or clear methods, must call notifyDataSetChanged itself, as BaseAdapter requires.
     */
    public List<ServiceProductBean> serviceItems = new ArrayList<ServiceProductBean>();
    public List<MarketProductListItem> productItems = new ArrayList<MarketProductListItem>();

    /**
     * Used only by onClick to start the detail activity; rows are inflated from AppContextHolder's
     * context instead.
     */
    private Context context;

    /**
     * Codes returned by getItemType; any position outside the two lists gets -1 and matches
     * neither code.
     */
    private final int            typeService = 0;
    private final int            typeProduct = 1;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends in the given order without filtering duplicates; the lock is the adapter instance,
     * shared with addProducts and clear.
     */
    public synchronized void addServices(List<ServiceProductBean> items) {
        this.serviceItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * New products go after the existing products, so they always show after every service
     * whatever order the two add methods are called in.
     */
    public synchronized void addProducts(List<MarketProductListItem> items) {
        this.productItems.addAll(items);
        notifyDataSetChanged();
    }

    public synchronized void clear() {
        this.serviceItems.clear();
        this.productItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The lists start non-null, but being public they can be reassigned, so each is counted
        // only when present.
        int size = 0;
        if (serviceItems != null) {
            size += serviceItems.size();
        }

        if (productItems != null) {
            size += productItems.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {

        Object element = null;

        int type = getItemType(position);

        switch (type) {
        case typeService:
            // Services fill positions 0 to serviceCount-1, so the position is already the service
            // index.
            element = serviceItems.get(position);
            break;
        case typeProduct:
            // Products are offset by the service count: with 3 services, position 3 reads
            // productItems index 0 and position 4 reads index 1.
            element = productItems.get(position - serviceItems.size());
            break;
        }

        // Null when getItemType returned -1, since neither case ran.
        return element;

    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not a value taken from the entry.
        return position;
    }

    // Services come first in the list, products follow them.
    private int getItemType(int position) {
        // Stays -1 for negative positions and positions at or past getCount().
        int type = -1;

        if (position >= 0 && position < getCount()) {
            // Both bounds start at -1, so with no services no valid position can satisfy position
            // <= lastServicePosition.
            int lastServicePosition = -1;
            int lastPosition = -1;
            if (serviceItems != null) {
                lastServicePosition = serviceItems.size() - 1;
            }

            if (productItems != null) {
                // lastPosition is the last overall position, not the last product index. With 3
                // services and 2 products, lastServicePosition = 2 and lastPosition = 4.
                lastPosition = getCount() - 1;
            }
            // With 0 services and 2 products, lastServicePosition is -1 and lastPosition is 1, so
            // positions 0 and 1 are both products.
            if (position <= lastServicePosition) {
                type = typeService;
            } else if (position > lastServicePosition && position <= lastPosition) {
                type = typeProduct;
            }

        }

        return type;
    }

    /**
     * Caches the row's four child views as the view's plain tag, so a recycled row skips
     * findViewById.
     */
    private class ProductViewHolder {
        ImageView   pic;
        TextView    name;
        TextView    desc;
        TextView    price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        if (null == convertView) {
            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // from the list.
            convertView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.market_home_product_lv_item, null);

            holder = new ProductViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_service_pic);
            holder.name = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_service_description);
            holder.price = (TextView) convertView.findViewById(R.id.tv_service_price);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Kept under its own key, apart from the holder tag, and rewritten on every bind because a
        // recycled row moves to a new position; onClick reads it back.
        convertView.setTag(R.id.id_position, position);
        convertView.setOnClickListener(this);

        int type = getItemType(position);

        switch (type) {
        case typeService:
            ServiceProductBean serviceProduct = (ServiceProductBean) getItem(position);
            if (serviceProduct != null) {
                ImageOptionsManager.getInstance().getImageLoader().displayImage(serviceProduct.getAc_pic(), holder.pic,
                        ImageOptionsManager.getInstance().getPlainOptions(), null);

                holder.name.setText(serviceProduct.getAc_title());

                // Reset first so a recycled row never keeps the last entry's description or price
                // when this entry's data array is null or empty.
                holder.desc.setText("");
                // Services hide the price with INVISIBLE, which keeps its space; the product
                // branch uses GONE, which removes it.
                holder.price.setVisibility(View.INVISIBLE);
                if (serviceProduct.getAc_data() != null) {
                    // One entry means a description of up to two lines and no price; two or more
                    // mean a one-line description from entry 0 and a price from entry 1, and any
                    // further entries are ignored.
                    if (serviceProduct.getAc_data().length == 1) {
                        holder.desc.setText(serviceProduct.getAc_data()[0]);
                        // Needed because a recycled row may still be in single-line mode from the
                        // two-entry branch.
                        holder.desc.setSingleLine(false);
                        holder.desc.setMaxLines(2);
                        holder.desc.setEllipsize(TruncateAt.END);
                        holder.price.setVisibility(View.INVISIBLE);
                    } else if (serviceProduct.getAc_data().length > 1) {
                        holder.desc.setText(serviceProduct.getAc_data()[0]);
                        holder.desc.setSingleLine(true);
                        holder.desc.setEllipsize(TruncateAt.END);
                        holder.price.setText(serviceProduct.getAc_data()[1]);
                        holder.price.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
        case typeProduct:
            MarketProductListItem item = (MarketProductListItem) getItem(position);
            if (item != null) {
                // getInfo() is used without a null check, so every product item must carry
                // non-null info.
                ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getInfo().getThumb(), holder.pic,
                        ImageOptionsManager.getInstance().getPlainOptions(), null);

                holder.name.setText(item.getInfo().getSpname());
                holder.desc.setText("");
                holder.price.setVisibility(View.GONE);
                if (item.getData() != null) {
                    if (item.getData().size() == 1) {
                        holder.desc.setText(item.getData().get(0));
                        holder.desc.setSingleLine(false);
                        holder.desc.setMaxLines(2);
                        // One pixel of extra spacing with a multiplier of 1.
                        holder.desc.setLineSpacing(1, 1);
                        holder.desc.setEllipsize(TruncateAt.END);
                        holder.price.setVisibility(View.GONE);
                    } else if (item.getData().size() > 1) {
                        holder.desc.setText(item.getData().get(0));
                        holder.desc.setSingleLine(true);
                        holder.desc.setEllipsize(TruncateAt.END);
                        holder.price.setText(item.getData().get(1));
                        holder.price.setVisibility(View.VISIBLE);
                    }
                }

            }
            break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position stored by getView; the tag must be set before any click reaches
        // here.
        int position = (Integer) v.getTag(R.id.id_position);

        int type = getItemType(position);

        switch (type) {
        case typeService:
            ServiceProductBean serviceItem = (ServiceProductBean) getItem(position);
            if (serviceItem != null && context != null) {
                Intent intent = new Intent(context, ActSolviniaProductDetail.class);
                // Both branches send the same three extra keys, so the detail screen reads the ids
                // the same way for either kind of entry.
                intent.putExtra("_product_cat_id", serviceItem.getAc_catid());
                intent.putExtra("_product_goods_id", serviceItem.getAc_goodid());
                intent.putExtra("_product_shop_id", serviceItem.getAc_shopid());

                // Builds a minimal product list item from the service's title and picture, so the
                // detail screen gets the same extra type for services as for products.
                MarketProductListItem item = new MarketProductListItem();

                MarketProductInfoItem info = new MarketProductInfoItem();
                info.setSpname(serviceItem.getAc_title());
                info.setThumb(serviceItem.getAc_pic());
                item.setInfo(info);

                intent.putExtra("_market_product_list_item", item);
                context.startActivity(intent);
            }

            break;
        case typeProduct:
            MarketProductListItem item = (MarketProductListItem) getItem(position);
            if (item != null && context != null) {
                Intent intent = new Intent(context, ActSolviniaProductDetail.class);
                intent.putExtra("_product_cat_id", item.getInfo().getCatid());
                intent.putExtra("_product_goods_id", item.getInfo().getSpid());
                intent.putExtra("_product_shop_id", item.getInfo().getShopid());
                // This putExtra call compiles only because MarketProductListItem is Serializable
                // or Parcelable, and the item travels inside the Intent in that form.
                intent.putExtra("_market_product_list_item", item);
                context.startActivity(intent);
            }

            break;
        }

    }

}
