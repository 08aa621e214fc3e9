/*
 * Lists service provider shops with pull-to-refresh, paging and a category filter. setUpView
 * requests the category list once, onResume requests page 1 while no shops are held, and the
 * title-bar button opens a popup grid of categories over a blurred background.
 * ShopTypeResponseHandler fills shopTypes behind a locally added "全部" entry, and picking an entry
 * sets shopTypeId and reloads page 1. Each ShopListResponseHandler remembers the category it was
 * created for and ignores its response if the selection has changed since. In MODE_REFRESH it
 * replaces shopItems, in MODE_LOAD_MORE it appends, and it toggles the no-data view from the
 * result.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.common.wediget.pulllistview.PullListView.PullListListener;
import com.solvinia.market.adapter.ShopAdapter;
import com.solvinia.market.adapter.ShopTypeAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketShop;
import com.solvinia.market.bean.MarketShopItem;
import com.solvinia.market.bean.MarketShopTypeItem;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.oa.institution.MxxBlurView;
import com.huhoochat.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * 服务商列表
 * 
 */
public class ShopListFragment extends ControlFragment implements OnClickListener, OnItemClickListener, PullListListener {
	/**
	 * Passed to ShopListResponseHandler: MODE_REFRESH replaces the list with the response,
	 * MODE_LOAD_MORE appends to it.
	 */
	public static final int MODE_REFRESH = 0;
	public static final int MODE_LOAD_MORE = 1;
	
	private ImageView backButton;
	private TextView titleView;

	private TextView noDataView = null;
	private RelativeLayout topLayout;
	private MxxBlurView blurView;
	private Button optionButton;
	private PullListView listView;
	private PopupWindow shopTypePopup;
	
	private ShopAdapter shopAdapter;
	private ShopTypeAdapter shopTypeAdapter;
	/**
	 * Backing lists of shopAdapter and of the category popup's adapter; both are changed in place.
	 */
	private ArrayList<MarketShopItem> shopItems = new ArrayList<MarketShopItem>();
	private List<MarketShopTypeItem> shopTypes = new ArrayList<MarketShopTypeItem>();

	/**
	 * Page for the next load-more, set from each accepted response to its page plus one.
	 */
	private int nextPage = 1;
	/**
	 * Category id sent with every search; the empty string belongs to the "全部" entry and asks for
	 * all shops.
	 */
	private String shopTypeId = "";
	/**
	 * Set once a category parse succeeds; it only gates the blur in ShopTypeResponseHandler.
	 */
	private boolean typesLoaded = false;
	/**
	 * True when the last accepted response left no shops; handed to the popup builder each time
	 * the popup is created.
	 */
	private boolean listEmpty;
	/**
	 * Set on a category pick and cleared when a list request fails or finishes.
	 */
	private boolean filtering = false;
	
	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_shop;
	}

	@Override
	protected void setUpView(View contextView) {
		backButton = (ImageView) contextView.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) contextView.findViewById(R.id.id_title);
		titleView.setText(R.string.market_shop);
		optionButton = (Button) contextView.findViewById(R.id.id_option);
		listView = (PullListView) contextView.findViewById(R.id.lv_market_shop);
		topLayout = (RelativeLayout) contextView.findViewById(R.id.rl_top);
		blurView = (MxxBlurView) contextView.findViewById(R.id.blur);
		noDataView = (TextView) contextView.findViewById(R.id.tv_no_data);
		noDataView.setVisibility(View.GONE);

		listView.setPullListListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		optionButton.setOnClickListener(this);
		//设置item的点击事件
		listView.setOnItemClickListener(this);
		shopAdapter = new ShopAdapter(shopItems, getActivity());
		listView.setAdapter(shopAdapter);
		
		//获取店铺分类的数据列表
		MarketApi.loadShopCategories(new ShopTypeResponseHandler(this), getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only an empty list triggers a load, so coming back from a shop's detail keeps the
		// current rows and page.
		if(CollectionUtils.isEmpty(shopItems)){
			
			MarketApi.searchShops(shopTypeId, "", 1, 10, new ShopListResponseHandler(this, MODE_REFRESH), getActivity());
		}
	}
	
	/**
	 * 通过反射清空子Fragment管理器
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // As in ShopDetailFragment, a missing or unwritable field makes the detach fail with a
	        // RuntimeException.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//跳转到服务商详情
		Intent intent = new Intent(getActivity(), ActSolviniaMarketShopDetail.class);
		
		// Positions are resolved through the list's own adapter, so any header row yields null and
		// opens nothing.
		MarketShopItem item = (MarketShopItem) listView.getAdapter().getItem(position);
		if(item!=null){
			intent.putExtra(ShopDetailFragment.EXTRA_SHOP_ID, item.getData().getShopid());
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Without categories the tap is ignored, so no blur is left showing without a popup.
		if (view == optionButton && !CollectionUtils.isEmpty(shopTypes)) {
			blurView.setVisibility(View.VISIBLE);
			blurView.refresh();
			showShopTypePopup();
		}
	}
	
	class ShopTypeItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//具体service选中
			filtering = true;

			// Position 0 is the "全部" entry that ShopTypeResponseHandler puts first; other
			// positions index shopTypes directly because the popup adapter is built on that same
			// list. shopTypeId is updated before each handler is built because the handler
			// captures it.
			if(position==0){
				titleView.setText("服务店铺");
				shopTypeId = "";
				MarketApi.searchShops(shopTypeId, "", 1, 10, new ShopListResponseHandler(ShopListFragment.this, MODE_REFRESH), getActivity());
			}else{
				titleView.setText(shopTypes.get(position).getLbname());
				shopTypeId = shopTypes.get(position).getLbid();
				// Sent as MODE_REFRESH so that its results replace the list.
				MarketApi.searchShops(shopTypeId, "", 1, 10, new ShopListResponseHandler(ShopListFragment.this, MODE_REFRESH), getActivity());
			}
			
			// The popup closes after the request is sent; its dismiss listener hides the blur.
			if (shopTypePopup != null && shopTypePopup.isShowing()) {
				shopTypePopup.dismiss();
			}
		}
	}

	private void showShopTypePopup() {
		// Nothing is shown until categories have arrived; until then onClick shows no blur either.
		// Each call builds a new adapter and a new popup.
		if(!CollectionUtils.isEmpty(shopTypes)){
			shopTypeAdapter = new ShopTypeAdapter(getActivity(), shopTypes);
			shopTypePopup = PopupWindows.createServiceGridPopup(getActivity(),shopTypeAdapter, new ShopTypeItemClickListener(), listEmpty);
			// Anchored below the top bar; the dismiss listener set next hides the blur that
			// onClick showed.
			shopTypePopup.showAsDropDown(topLayout);
			
			shopTypePopup.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					blurView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	public void onRefresh() {
		// Load-more stays off until the refresh response decides whether a full page came back.
		listView.setPullLoadEnable(false);
		MarketApi.searchShops(shopTypeId, "", 1, 10, new ShopListResponseHandler(this, MODE_REFRESH), getActivity());
	}

	@Override
	public void onLoadMore() {
		// Uses the category of the shown list, and MODE_LOAD_MORE so the results are appended.
		MarketApi.searchShops(shopTypeId, "",nextPage, 10, new ShopListResponseHandler(this, MODE_LOAD_MORE), getActivity());
	}
	
	class ShopTypeResponseHandler extends HttpResponseHandlerFragment<ShopListFragment> {
		public ShopTypeResponseHandler(ShopListFragment fragment) {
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
				String result = new String(responseBody);
				
				//手动添加“全部”条目
				MarketShopTypeItem allType = new MarketShopTypeItem();
				allType.setAndroid_icon("");
				allType.setLbname("全部");
				allType.setArrparentid("");
				allType.setLbid("");
				allType.setPid("");
				allType.setSptablename("");
				// The list is rebuilt on each response with "全部" always at index 0, so 5 parsed
				// categories give 6 entries. If parsing then fails, only "全部" remains and
				// typesLoaded stays false.
				shopTypes.clear();
				shopTypes.add(allType);
				
				ObjectMapper objectMapper = new ObjectMapper();  
				// Jackson needs the element type to build MarketShopTypeItem objects instead of
				// plain maps from the JSON array.
				JavaType javaType = TypeFactory.collectionType(List.class,MarketShopTypeItem.class);
				try {
					List<MarketShopTypeItem> list = new ArrayList<MarketShopTypeItem>();
					list = objectMapper.readValue(result, javaType);
					shopTypes.addAll(list);
					
					// The blur is shown only on the first successful category load while the popup is
					// open. typesLoaded is set after it, so later loads do not show it again.
					if(!getFragment().typesLoaded && shopTypePopup != null && shopTypePopup.isShowing()){
						getFragment().blurView.setVisibility(View.VISIBLE);
						getFragment().blurView.refresh();
					}
					
					getFragment().typesLoaded = true;
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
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
		}
	}
	
	class ShopListResponseHandler extends HttpResponseHandlerFragment<ShopListFragment> {
		/**
		 * loadMode decides replace or append; typeId is the shopTypeId current when the request
		 * was built.
		 */
		private int loadMode = MODE_REFRESH;
		private String typeId;
		
		public ShopListResponseHandler(ShopListFragment fragment, int mode) {
			super(fragment);
			this.loadMode = mode;
			this.typeId = shopTypeId;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		// 请求成功时
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers,responseBody);
			// Example: the user picks category A, then "全部" before A's response arrives. A's
			// handler holds A's id while shopTypeId is now "", so its rows are dropped and only
			// the newer request fills the list, while onFinish still stops the indicators.
			if (!typeId.equals(shopTypeId)) {
				return;
			}
			if (responseBody != null) {
				MarketShop shop = JsonUtils.fromJson(new String(responseBody),MarketShop.class);
				
				if (shop != null) {
					listEmpty = false;
					// Example: page "1" sets nextPage to 2.
					nextPage = Integer.valueOf(shop.getPage())+1;
					ArrayList<MarketShopItem> list = shop.getListdata();
					//显示/关闭上拉加载更多
					if (!CollectionUtils.isEmpty(list)&&list.size() >= 10) {	
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);	
					}
					
					//添加数据，更新列表显示
					if (!CollectionUtils.isEmpty(list)) {
						// A category pick is sent as MODE_REFRESH, so its results replace the list.
						// A plain load-more appends.
						if(loadMode == MODE_REFRESH){
							shopItems.clear();
						}
						shopItems.addAll(list);
						shopAdapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);	
						// An empty refresh clears the old rows; an empty load-more keeps them.
						if(loadMode == MODE_REFRESH){
							shopItems.clear();
							shopAdapter.notifyDataSetChanged();
						}
					}
					
				} 
				//展示无数据页面
				if (CollectionUtils.isEmpty(shopItems)) {	
					listEmpty = true;
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);	
				}
			} 
		}

		@Override
		public void onFailure( int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			filtering = false;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			//关闭上拉下拉刷新
			listView.stopRefresh();
			// Both pull indicators are stopped whichever kind of request this was.
			listView.stopLoadMore();
			filtering = false;
		}
	}

}
