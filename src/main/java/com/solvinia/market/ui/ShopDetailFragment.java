/*
 * Shows one service provider's shop: a header with background, logo and name, then a paged list of
 * its products. The shop id comes from the intent. onResume loads page 1 while the list is empty,
 * pull-to-refresh clears and reloads page 1, and load-more asks for nextPage, all through
 * MarketApi.loadShopDetail with a page size of 10. Each ShopDetailResponseHandler stores the
 * parsed shopDetail, fills the header, advances nextPage, appends products and decides whether
 * load-more stays enabled. Tapping the logo opens the shop description from the last shopDetail,
 * and tapping a product opens its detail screen.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.common.wediget.pulllistview.PullListView.PullListListener;
import com.solvinia.market.adapter.MarketProductListAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.MarketShopDetail;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 服务商店铺详情
 * 
 */
public class ShopDetailFragment extends ControlFragment implements OnItemClickListener, PullListListener {
	/**
	 * Intent extra key for the shop id; ShopListFragment sets it when a shop is tapped.
	 */
	public static final String EXTRA_SHOP_ID = "_shop_id";

	private String shopId = "";
	private ImageView backButton;
	private TextView titleView;

	private PullListView listView;
	private View headerView;
	private ImageView detailImage;
	private ImageView shopLogo;
	private TextView shopTitle;

	private MarketProductListAdapter productAdapter;
	
	/**
	 * Last parsed response, replaced on every successful load; the logo click reads its shop info
	 * and does nothing while it is null.
	 */
	private MarketShopDetail shopDetail;
	/**
	 * Backing list of productAdapter; it is changed in place and the adapter notified, so both
	 * keep referring to this same list.
	 */
	private List<MarketProductListItem> products = new ArrayList<MarketProductListItem>();

	/**
	 * Page requested by load-more, set from each response to its page plus one.
	 */
	private int nextPage = 1;

	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_shop_detail;
	}

	@Override
	protected void setUpView(View contextView) {
		if (getActivity().getIntent() != null) {
			shopId = getActivity().getIntent().getStringExtra(EXTRA_SHOP_ID);
		}

		backButton = (ImageView) contextView.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) contextView.findViewById(R.id.id_title);
		titleView.setText(R.string.market_shop_detail_title);
		
		listView = (PullListView) contextView.findViewById(R.id.lv_market_shop);
		// The header is attached and the list listeners wired here, before setAdapter is called
		// below.
		initHeaderView();
		
		productAdapter = new MarketProductListAdapter(products, getActivity());
		listView.setAdapter(productAdapter);
	}
	
	/**
	 * 初始化ListView的HeaderView
	 */
	private void initHeaderView(){
		headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.market_shop_detail_head_view, null);  
        detailImage = (ImageView) headerView.findViewById(R.id.iv_market_shop_detail_img);
        shopLogo = (ImageView) headerView.findViewById(R.id.iv_shop_logo);
        shopTitle = (TextView) headerView.findViewById(R.id.tv_shop_title);
        //设置背景图
        detailImage.setBackgroundResource(R.drawable.market_shop_detail_bg);
        
        //设置listview的headerview
        listView.addHeaderView(headerView);
        listView.setPullListListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is enabled only once a response returns a full page.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		shopLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到店铺描述界面
				if(shopDetail!=null && shopDetail.getShopinfo()!=null){
					Intent intent = new Intent(getActivity(), ActSolviniaShopDesc.class);
					
					// An empty description is passed as "" so ShopDescFragment shows its
					// placeholder.
					if(TextUtils.isEmpty(shopDetail.getShopinfo().getDescs())){
						intent.putExtra(ShopDescFragment.EXTRA_SHOP_DESC, "");
					}else{
						intent.putExtra(ShopDescFragment.EXTRA_SHOP_DESC, shopDetail.getShopinfo().getDescs());
					}
					
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The emptiness check keeps a return from a product screen from fetching and appending
		// page 1 again; without a shop id nothing is requested.
		if(CollectionUtils.isEmpty(products) && !TextUtils.isEmpty(shopId)){
			MarketApi.loadShopDetail(shopId, 1, 10, new ShopDetailResponseHandler(this), getActivity());
		}
	}
	
	/**
	 * 通过反射清空子Fragment管理器
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // If the support library's Fragment has no field by this name, or it cannot be
	        // written, the detach fails with a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	 
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	public void onRefresh() {
		// Old rows are cleared before the request, so the list stays empty until page 1 arrives.
		if (!CollectionUtils.isEmpty(products)) {
			products.clear();
			productAdapter.notifyDataSetChanged();
		}
		MarketApi.loadShopDetail(shopId, 1, 10, new ShopDetailResponseHandler(this), getActivity());
	}

	@Override
	public void onLoadMore() {
		// onSuccess never clears products, so this page is appended to the rows already shown.
		MarketApi.loadShopDetail(shopId, nextPage, 10, new ShopDetailResponseHandler(this), getActivity());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//跳转到商品详情
		Intent intent = new Intent(getActivity(), ActSolviniaProductDetail.class);
		// The list's own adapter is asked because positions count the header rows; a header row
		// gives a null item, which is skipped.
		MarketProductListItem item = (MarketProductListItem) listView.getAdapter().getItem(position);
		if(item!=null){
			// These keys are the same strings as ProductSubscribeFragment's EXTRA_PRODUCT_*
			// constants; the whole item is passed too, which putExtra accepts only because it is
			// Serializable or Parcelable.
			intent.putExtra("_product_cat_id", item.getInfo().getCatid());
			intent.putExtra("_product_goods_id", item.getInfo().getSpid());
			intent.putExtra("_product_shop_id", item.getInfo().getShopid());
			intent.putExtra("_market_product_list_item", item);
			startActivity(intent);
		}
	}
	
	
	/* 图片首次加载完成时淡入显示 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

	    /**
	     * Static and shared by every listener instance, so a logo URI fades in only the first time
	     * it loads in the process; entries are never removed.
	     */
	    static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !loadedUrls.contains(imageUri);
	            if (firstDisplay) {
	                // The 500 ms fade runs only on that first completion; a null bitmap is ignored
	                // and not recorded.
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                loadedUrls.add(imageUri);
	            }
	        }
	    }
	}
	
	class ShopDetailResponseHandler extends HttpResponseHandlerFragment<ShopDetailFragment> {
		public ShopDetailResponseHandler(ShopDetailFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		// 请求成功时
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers,responseBody);
			if (responseBody != null) {
				// The field is overwritten even when parsing yields null, which disables the logo
				// click until a later success.
				shopDetail = JsonUtils.fromJson(new String(responseBody),MarketShopDetail.class);
				
				if (shopDetail != null) {
					if(shopDetail.getShopinfo()!=null){
						if(!TextUtils.isEmpty(shopDetail.getShopinfo().getShopname())){
							shopTitle.setText(shopDetail.getShopinfo().getShopname());
						}
						// The logo is reloaded with rounded options and a fade-in listener on
						// every successful response.
						ImageOptionsManager.getInstance().getImageLoader().displayImage(shopDetail.getShopinfo().getLogo(), shopLogo, ImageOptionsManager.getInstance().getRoundedOptions(),new FadeInImageListener());			
					}
					if(!TextUtils.isEmpty(shopDetail.getPage())){
						// Example: a response with page "2" sets nextPage to 3 for the next
						// load-more.
						nextPage = Integer.valueOf(shopDetail.getPage())+1;
					}
					ArrayList<MarketProductListItem> list = shopDetail.getSp_listdata();
					//显示/关闭上拉加载更多
					if (!CollectionUtils.isEmpty(list)&&list.size() >= 10) {	
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);	
					}
					
					//添加数据，更新列表显示
					if (!CollectionUtils.isEmpty(list)) {
						// Rows are always appended; a refresh starts clean only because onRefresh
						// cleared the list beforehand.
						products.addAll(list);
						productAdapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);	
					}
					
				} 
			} 
		}

		@Override
		public void onFailure( int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			//关闭上拉下拉刷新
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

}
