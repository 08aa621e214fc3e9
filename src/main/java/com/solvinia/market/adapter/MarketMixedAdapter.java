/*
 * Feeds one list that shows products first and shops after them, mapping each list position to one
 * of two backing lists. Each item is cast to SectionItem, whose section type picks one of three
 * row layouts: a section title row, an ordinary entry with image, name and description, or a
 * footer row. Rows carry their position in a view tag so the shared click handler can find the
 * item again. A click then opens a product or shop detail screen, or asks the SearchFragment to
 * load another page. The set and append methods replace or extend the lists and refresh the list.
 */
package com.solvinia.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.MarketShopSubItem;
import com.solvinia.market.ui.ActSolviniaMarketShopDetail;
import com.solvinia.market.ui.ActSolviniaProductDetail;
import com.solvinia.market.ui.SearchFragment;
import com.solvinia.market.util.SectionItem;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class MarketMixedAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Shops occupy the positions after all products, so a shop's index in this list is its
	 * position minus productItems.size().
	 */
	private List<MarketShopSubItem> shopItems = new ArrayList<MarketShopSubItem>();
	private List<MarketProductListItem> productItems = new ArrayList<MarketProductListItem>();
	private Context context;
	/**
	 * Receives footer clicks; while it is null, footer taps do nothing.
	 */
	private SearchFragment listener;
	
	private final int VIEW_TYPE_SHOP = 0 ; 
	private final int VIEW_TYPE_PRODUCT = 1;
	
	public MarketMixedAdapter(Context context) {
		this.context = context;
	}

	public void setListener(SearchFragment listener) {
		this.listener = listener;
	}



	/**
	 * A null or empty list is ignored, which keeps the current products and skips the refresh.
	 * Otherwise the contents are replaced in place, not the list object.
	 */
	public synchronized void setProductItems(List<MarketProductListItem> oneProductList) {
		if(!CollectionUtils.isEmpty(oneProductList)){
			productItems.clear();
			productItems.addAll(oneProductList);
			notifyDataSetChanged();
		}
		
	}

	public synchronized void setShopItems(List<MarketShopSubItem> oneshopItemList) {
		if(!CollectionUtils.isEmpty(oneshopItemList)){
			shopItems.clear();
			shopItems.addAll(oneshopItemList);
			notifyDataSetChanged();
		}
		
	}
	
	public synchronized void appendProductItems(List<MarketProductListItem> list) {
		// The current last product is always removed before appending, even when the new page is
		// empty. On an empty product list, size()-1 is -1 and remove throws
		// IndexOutOfBoundsException. The refresh runs even when nothing is appended.
		productItems.remove(productItems.size()-1);
		if(!CollectionUtils.isEmpty(list))
		{
			productItems.addAll(list);

		}
		notifyDataSetChanged();
	}
	
	public synchronized void appendShopItems(List<MarketShopSubItem> list) {
		// Works like appendProductItems for shops: the last shop is removed first, an empty shop
		// list makes remove throw, and the refresh runs even when nothing is added.
		shopItems.remove(shopItems.size()-1);
		if(!CollectionUtils.isEmpty(list))
		{
			shopItems.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public synchronized void clear(){
		productItems.clear();
		shopItems.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Sums both lists; for example, 3 products and 2 shops give 5 rows.
		int result = 0;
		if (productItems != null) {
			result += productItems.size();
		}
		if (shopItems != null) {
			result += shopItems.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		switch (getRowType(position)) {
		case VIEW_TYPE_SHOP:
			// With 3 products, position 3 maps to shopItems.get(0) and position 4 to
			// shopItems.get(1). An out-of-range position gives row type -1, which matches neither
			// case, so null is returned.
			obj = shopItems.get(position - productItems.size());
			break;
		case VIEW_TYPE_PRODUCT:
			obj = productItems.get(position);
			break;
		}
		return obj;
	}
	
	// products come first, followed by shops
	public int getRowType(int position) {
		if (position < 0 || position >= getCount())
			return -1;

		int productItemIndex = -1;
		int shopItemIndex = -1;
		if (productItems != null) {
			productItemIndex = productItems.size() - 1;
		}
		if (shopItems != null) {
			// The last shop position is the last overall position because shops follow products.
			// With 3 products and 2 shops, productItemIndex is 2 and shopItemIndex is 4, so
			// positions 0 to 2 are products and 3 to 4 are shops. With no products,
			// productItemIndex is -1, so every valid position is a shop.
			shopItemIndex = getCount() - 1;
		}
		
		if (position <= productItemIndex) {
			return VIEW_TYPE_PRODUCT;
		} else if (position > productItemIndex && position <= shopItemIndex) {
			return VIEW_TYPE_SHOP;
		} else {
			return -1;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);

		View rowView = convertView;
		ViewHolder viewHolder = null;
		// The item's section type, not getRowType, chooses the layout. Every item must be a
		// SectionItem, or this cast throws ClassCastException.
		switch (((SectionItem) item).getSectionType()) {
		case 1:
			// A recycled view is reused only when its id_type tag matches this section type.
			// Otherwise a fresh layout is inflated and tagged, so a view built for one layout is
			// never bound as another.
			if (convertView != null
					&& ((Integer) convertView.getTag(R.id.id_type))
					.intValue() == 1) {
				viewHolder = (ViewHolder) convertView
						.getTag(R.id.id_views_holder);
				rowView = convertView;
			} else {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.common_lv_section, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) rowView
						.findViewById(R.id.id_name);
				rowView.setTag(R.id.id_views_holder, viewHolder);
				rowView.setTag(R.id.id_type, 1);
				rowView.setTag(R.id.id_position, position);
			}
			viewHolder.nameText.setText(((SectionItem) item).getSectionText());

			break;

		case 0:
			if (convertView != null
					&& ((Integer) convertView.getTag(R.id.id_type))
					.intValue() == 0) {
				viewHolder = (ViewHolder) convertView
						.getTag(R.id.id_views_holder);
				rowView = convertView;
			} else {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.market_common_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) rowView
						.findViewById(R.id.iv_service_pic);
				viewHolder.nameText = (TextView) rowView
						.findViewById(R.id.tv_service_name);
				viewHolder.descriptionText = (TextView) rowView
						.findViewById(R.id.tv_service_description);
				rowView.setTag(R.id.id_views_holder, viewHolder);
				rowView.setTag(R.id.id_type, 0);
				rowView.setTag(R.id.id_position, position);
			}
			// The position is retagged on every bind because a recycled view still carries the
			// position it was created for, and onClick reads this tag.
			rowView.setTag(R.id.id_position, position);
			rowView.setOnClickListener(this);
			switch (getRowType(position)) {
			case VIEW_TYPE_PRODUCT:
				MarketProductListItem product = (MarketProductListItem) getItem(position);
				if (product != null) {
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									product.getInfo().getThumb(),
									viewHolder.icon,
									ImageOptionsManager.getInstance()
											.getRoundedOptions(), null);
					viewHolder.nameText.setText(product.getInfo().getSpname());
					// Joins every data line with newlines and then removes the trailing one, so
					// [a, b] becomes "a\nb". With null data or an empty result, the description
					// keeps whatever text the view already had.
					StringBuilder sb = new StringBuilder();
					if (product.getData() != null) {
						for (String str : product.getData()) {
							sb.append(str).append("\n");
						}
						if (!TextUtils.isEmpty(sb)) {
							sb.deleteCharAt(sb.lastIndexOf("\n"));// delete last
																	// '\n'
							viewHolder.descriptionText.setText(sb.toString());
						}
					}
				}
				break;

			case VIEW_TYPE_SHOP:
				MarketShopSubItem shop = (MarketShopSubItem) getItem(position);
				if (shop != null) {
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									shop.getLogo(), viewHolder.icon,
									ImageOptionsManager.getInstance()
											.getRoundedOptions(), null);
					viewHolder.nameText.setText(shop.getShopname());
					viewHolder.descriptionText.setText(shop.getCatname());
				}
				break;

			default:
				break;
			}
			break;

		case 2:
			if (convertView != null
					&& ((Integer) convertView.getTag(R.id.id_type))
					.intValue() == 2) {
				viewHolder = (ViewHolder) convertView
						.getTag(R.id.id_views_holder);
				rowView = convertView;
			} else {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.common_lv_more_section, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) rowView
						.findViewById(R.id.id_name);
				rowView.setTag(R.id.id_views_holder, viewHolder);
				rowView.setTag(R.id.id_type, 2);
				rowView.setTag(R.id.id_position, position);
			}
			rowView.setTag(R.id.id_position, position);
			rowView.setOnClickListener(this);
			// The footer text drops its first two characters. Text shorter than two characters
			// makes substring throw.
			viewHolder.nameText.setText(((SectionItem) item).getSectionText()
					.substring(2));

			break;

		default:
			break;
		}
		return rowView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView descriptionText;
	}
	
	/**
	 * @return  3 section header, section footer and ordinary item
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	 @Override   
	 public int getViewTypeCount() {   
		 return 3;   
	 }
	
	
	@Override   
	public int getItemViewType(int position) {
		// Returns the product or shop type (1 or 0) worked out from the position, or -1 when the
		// position is out of range. This is not the section type that getView uses to pick
		// layouts.
		return getRowType(position);   
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView maps the clicked row back to its most recently bound position.
		int position = (Integer) v.getTag(R.id.id_position);
		Object item = getItem(position);

		switch (((SectionItem) item).getSectionType()) {
		case 0:
			switch (getRowType(position)) {
			case VIEW_TYPE_PRODUCT:
				// goto product detail
				final MarketProductListItem product = (MarketProductListItem) getItem(position);
				// These extra key names must match what ActSolviniaProductDetail reads.
				Intent product_intent = new Intent(context,
						ActSolviniaProductDetail.class);
				// The product detail screen receives the category, goods and shop ids from the
				// product's info.
				product_intent.putExtra("_product_cat_id", product.getInfo()
						.getCatid());
				product_intent.putExtra("_product_goods_id", product.getInfo()
						.getSpid());
				product_intent.putExtra("_product_shop_id", product.getInfo()
						.getShopid());
				
				context.startActivity(product_intent);
				break;
			case VIEW_TYPE_SHOP:
				final MarketShopSubItem shop = (MarketShopSubItem) getItem(position);
				Intent shop_intent = new Intent(context,
						ActSolviniaMarketShopDetail.class);
				shop_intent.putExtra("_shop_id", shop.getShopid());
				context.startActivity(shop_intent);
				break;
			default:
				break;
			}
			break;
		case 2:
			if(listener!=null)
			{
				// Footer text containing "商铺" loads the next shop page, and text containing "服务"
				// loads the next product page. The checks run in that order, so text containing
				// both loads shops.
				if(((SectionItem) item).getSectionText().contains("商铺"))
				{
					listener.loadShopPage();
				}else if(((SectionItem) item).getSectionText().contains("服务"))
				{
					listener.loadProductPage();
				}
			}
		}
	}
}
