/*
 * Shows one page of service shops as a grid of cards and opens a shop's detail screen when a card
 * is tapped. The constructor inflates the page layout and binds ShopGridAdapter to the given
 * shops. The adapter computes card, logo and intro sizes once from the display width and reuses
 * them for every card. Each card stores its position as a tag, and the adapter, as the click
 * listener of every card, reads that tag to find the shop id it sends.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.market.bean.ServiceShopBean;
import com.solvinia.market.ui.ActSolviniaMarketShopDetail;
import com.huhoochat.R;

import java.util.List;

public class ShopGridLayout extends RelativeLayout {

	protected Context context;
	private List<ServiceShopBean> shops;
	private NoScrollGridView gridView;
	private LayoutInflater inflater;
	private ViewGroup rootView;

	public ShopGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopGridLayout(Context context, List<ServiceShopBean> shops, int pageHeight) {
		super(context);
		inflater = LayoutInflater.from(AppContextHolder.getAppContext());
		// The root passed here attaches the layout to this view, so initGridView can then find the
		// grid inside rootView.
		rootView = (ViewGroup) inflater.inflate(R.layout.good_shop_gv, this);
		this.shops = shops;
		initGridView();
	}

	private void initGridView() {
		gridView = (NoScrollGridView) rootView.findViewById(R.id.gridview_shop);
		ShopGridAdapter adapter = new ShopGridAdapter(getContext(),shops);
		gridView.setAdapter(adapter);
	}
	
	class ShopGridAdapter extends BaseAdapter implements OnClickListener{
		
		private Context context;
		private AbsListView.LayoutParams itemLayoutParams;
		private RelativeLayout.LayoutParams logoLayoutParams;
		private RelativeLayout.LayoutParams introLayoutParams;
		
		private List<ServiceShopBean> shops;
		
		public ShopGridAdapter(Context context, List<ServiceShopBean> shops) {
			this.context = context;
			this.shops = shops;
			computeLayoutParams();
		}
		
		/**
		 * Two cards per row. For a 1080px display where 1dp is 3px: width (1080 − 75) / 2 = 502,
		 * height 502 / 1.6 = 313, logo side 313 − 99 = 214, intro width 502 − 48 − 214 = 240.
		 */
		public void computeLayoutParams(){
			int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			 
			int itemWidth = (int) ((width - ScreenUtils.dipToPx(25, context))/2.f);
			int itemHeight = (int) (itemWidth / 1.6);
			
			int logoDim = (itemHeight - (int)ScreenUtils.dipToPx(33, context));
			
			itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
			logoLayoutParams = new RelativeLayout.LayoutParams(logoDim, logoDim);
			// The left margin equals the intro width, so the logo starts where the intro ends and
			// 16dp stay free at the card's right edge.
			logoLayoutParams.setMargins(itemWidth - (int)ScreenUtils.dipToPx(16, context) - logoDim, 0, 0, 0);
			introLayoutParams = new RelativeLayout.LayoutParams(itemWidth - (int)ScreenUtils.dipToPx(16, context) - logoDim, LayoutParams.MATCH_PARENT);
		}
		
		@Override
		public int getCount() {
			return shops.size();
		}

		@Override
		public Object getItem(int position) {
			return shops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			final ShopViewHolder holder;
			// View holder pattern: the child lookups and size params are applied only when a view
			// is first inflated; recycled views reuse them through the tag.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.market_good_shop_item, null);
				holder = new ShopViewHolder();
				holder.logo = (LoadableImageView) view.findViewById(R.id.img_shop_logo);
				holder.name = (TextView) view.findViewById(R.id.tv_shop_name);
				holder.intro = (TextView) view.findViewById(R.id.tv_shop_intro);
				holder.logo.setLayoutParams(logoLayoutParams);
				holder.intro.setLayoutParams(introLayoutParams);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ShopViewHolder) view.getTag();
			}
			
			// The position is set again on each bind because a recycled view can now show a
			// different shop.
			view.setTag(R.id.id_position, position);
			view.setLayoutParams(itemLayoutParams);
			view.setOnClickListener(this);
			
			// The loading placeholder is set before either branch; a shop without a picture URL
			// skips the image loader and goes through setSource.
			holder.logo.setLoadingResId(R.drawable.ic_image_download);

			if (!TextUtils.isEmpty(shops.get(position).getAc_pic())) {
				String url = shops.get(position).getAc_pic().trim();
				ImageOptionsManager.getInstance().getImageLoader()
						.displayImage(url, holder.logo, ImageOptionsManager.getInstance().getPlainOptions(), null);
			} else {
				holder.logo.setSource("");
			}
			
			holder.name.setText(shops.get(position).getAc_title());
			holder.intro.setText(shops.get(position).getAc_catname());

			return view;
		}

		@Override
		public void onClick(View v) {
			// Reads the position stored by getView, so a click always maps to the shop last bound
			// to that view.
			int position = (Integer) v.getTag(R.id.id_position);
			Intent i = new Intent(context, ActSolviniaMarketShopDetail.class);
			i.putExtra("_shop_id", shops.get(position).getAc_shopid());
			context.startActivity(i);
		}
		
		private class ShopViewHolder {
			LoadableImageView logo;
			TextView name;
			TextView intro;
		}
	}
	
}
