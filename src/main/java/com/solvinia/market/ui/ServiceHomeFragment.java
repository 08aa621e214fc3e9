/*
 * Builds the market service home screen: a pull-to-load list whose header holds an ad banner,
 * three navigation links and a featured-shop pager, followed by product rows. On resume with an
 * empty product adapter it binds the cached home response, then fetches fresh home data when there
 * is no cache or the cache is stale after 8 o'clock. HomeDataHandler stores each parsed response
 * body with its timestamp and routes it through bindHomeData. Load-more requests go through
 * ProductPageHandler, which appends product pages until the adapter count reaches loadLimit, then
 * adds a footer linking to the full product screen.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.CustomPullListView;
import com.solvinia.market.adapter.ProductAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketAdvertizementBean;
import com.solvinia.market.bean.MarketHomeGetProductRes;
import com.solvinia.market.bean.MarketProductItem;
import com.solvinia.market.bean.ServiceProductBean;
import com.solvinia.market.bean.ServiceShopBean;
import com.solvinia.market.ui.widget.AdvertizementLayout;
import com.solvinia.market.ui.widget.ShopPagerLayout;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Market service home page
 */
public class ServiceHomeFragment extends ControlFragment implements View.OnClickListener, CustomPullListView.LoadListener {
	
	private ImageView toTopButton;
	private CustomPullListView listView;
	private TextView serviceInformationTextView, serviceProductTextView,
			serviceShopTextView;
	// 顶部广告栏布局,适配器和数据
	private AdvertizementLayout advertizementLayout;
	private RelativeLayout adContainer;
	private List<MarketAdvertizementBean> bannerList;
	// 商品列表View，适配器和数据
	private ProductAdapter productAdapter;
	// 优质商家View，适配器和数据
	private RelativeLayout goodShopContainer;
	private ShopPagerLayout goodShopView;
	private List<ServiceShopBean> shopList;

	/**
	 * Last page index requested by load-more; it starts at 0, so the first load-more asks for page
	 * 1.
	 */
	private int page = 0;
	/**
	 * Rows expected in a full page; a shorter page disables further pulling.
	 */
	private int pageSize = 10;
	/**
	 * Adapter count at which load-more stops and the footer link is added.
	 */
	private int loadLimit = 36;
	
	private TextView searchTextView;
	private ImageView personCenterButton;
	
	@Override
	protected int getInflateLayout() {
		return R.layout.market_service_home;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 只需加载主页的商品
		if (productAdapter != null && productAdapter.getCount() == 0) {
			long lastTime = PreferenceStore.getInstance(
					AppContextHolder.getContext()).getLong(PrefKeys.marketHomeResTime);
			String homeData = PreferenceStore.getInstance(
					AppContextHolder.getContext()).getString(PrefKeys.marketHomeResData);
			// 如果有值，先加载缓存里的
			if (!TextUtils.isEmpty(homeData)) {
				// The cached body is shown at once, so the screen is not empty while any refresh
				// is in flight.
				bindHomeData(JsonUtils.fromJson(homeData,
						MarketHomeGetProductRes.class));
				// 8点以后且缓存不是最新时重新加载，否则不必
				if (lastTime > 0) {
					boolean recent = DateUtil.isRecent(lastTime);
					int hour = Integer.parseInt(DateUtil.getCurrentHour());
					// The refresh runs only when the parsed hour is greater than 8 (9 or later)
					// and DateUtil.isRecent returns false for the stored time.
					if (hour > 8 && !recent) {

						// Cleared first because addServices appends, and the fresh response would
						// otherwise be added after the cached rows.
						productAdapter.clear();
						showInteractingProgressDialog("正在加载数据...");
						MarketApi.loadServices(new HomeDataHandler(this));
					}
				}
			} else {
				// No cache: the adapter is cleared and the home data is fetched under a progress
				// dialog.
				productAdapter.clear();
				showInteractingProgressDialog("正在加载数据...");
				MarketApi.loadServices(new HomeDataHandler(this));
			}
		}
	}

	@Override
	protected void setUpView(View view) {

		setBackButton(view.findViewById(R.id.id_back));
		// 搜索栏
		searchTextView = (TextView) view.findViewById(R.id.listview_header_editText_searching);
		searchTextView.setOnClickListener(this);
		personCenterButton = (ImageView) view.findViewById(R.id.btn_person_center);
		personCenterButton.setOnClickListener(this);
		listView = (CustomPullListView) view.findViewById(R.id.hot_service_listview);
		toTopButton = (ImageView) view.findViewById(R.id.iv_to_top);
		// 设置listview参数
		listView.setLoadListener(this);
		listView.setPullEnabled(true);
		listView.setFooterDividersEnabled(false);

		toTopButton.setOnClickListener(this);
		// listheader:海报团图片和文字
		View listHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.market_service_main, null);
		adContainer = (RelativeLayout) listHeaderView.findViewById(R.id.advertizement_relativelayout);
		advertizementLayout = new AdvertizementLayout(getActivity());
		serviceInformationTextView = (TextView) listHeaderView.findViewById(R.id.service_information_textview);
		serviceProductTextView = (TextView) listHeaderView.findViewById(R.id.service_product_textview);
		serviceShopTextView = (TextView) listHeaderView.findViewById(R.id.service_shop_textview);
		// 优质商家
		goodShopContainer = (RelativeLayout) listHeaderView.findViewById(R.id.good_shop_relativelayout);
		serviceInformationTextView.setOnClickListener(this);
		serviceProductTextView.setOnClickListener(this);
		serviceShopTextView.setOnClickListener(this);

		// 填充数据
		initBanner();
		initGoodShop();
		initProductList();
		// 添加headerview
		listView.addHeaderView(listHeaderView);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The sum counts header rows as well; for example, first visible 2 plus 5 visible
				// gives 7, so the button stays hidden.
				if((firstVisibleItem+visibleItemCount)<8){
					toTopButton.setVisibility(View.GONE);
				}else {
					toTopButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/** banner view */
	public void initBanner() {

		// The same list object is later cleared and refilled by bindHomeData; an empty list makes
		// the banner hide itself.
		bannerList = new ArrayList<MarketAdvertizementBean>();
		advertizementLayout.setAdData(bannerList);
		adContainer.addView(advertizementLayout);
	}

	/** good shop view */
	public void initGoodShop() {

		shopList = new ArrayList<ServiceShopBean>();
		goodShopView = new ShopPagerLayout(getActivity());
		goodShopContainer.addView(goodShopView);
	}

	/** product view */
	public void initProductList() {

		// The adapter is created here, so onResume can only load data after setUpView has run.
		productAdapter = new ProductAdapter(getActivity());
		listView.setAdapter(productAdapter);
	}

	@Override
	public void onPullCancel() {

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Shown at once because load-more only happens after scrolling down.
		toTopButton.setVisibility(View.VISIBLE);

		// Incremented before the request; ProductPageHandler.onFailure decrements it so that a
		// retry asks for the same page again.
		page++;
		MarketApi.searchProducts(null, null, page, pageSize,
				new ProductPageHandler(this),getActivity());
	}

	/**
	 * Handles the home request started from onResume; success both caches the body and binds it,
	 * and finish ends the list's loading state and closes the dialog.
	 */
	class HomeDataHandler extends
			HttpResponseHandlerFragment<ServiceHomeFragment> {

		public HomeDataHandler(ServiceHomeFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				// The body is parsed before it is stored, so text that parses to null is neither
				// cached nor bound.
				MarketHomeGetProductRes data = JsonUtils.fromJson(
						new String(responseBody), MarketHomeGetProductRes.class);
				if (data != null) {
					// Time and body are written in one call, so onResume reads a timestamp
					// together with the body it belongs to.
					PreferenceStore.getInstance(AppContextHolder.getContext())
							.putLongAndString(PrefKeys.marketHomeResTime,
									System.currentTimeMillis(),
									PrefKeys.marketHomeResData,
									new String(responseBody));
					bindHomeData(data);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			dismissInteractingProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			listView.onLoadComplete();
			dismissInteractingProgressDialog();
		}

	}

	// 主界面数据绑定
	private void bindHomeData(MarketHomeGetProductRes res) {
		// Spreads one response over the three sections; a section whose list is null or empty
		// keeps its current content.
		try {
			List<ServiceProductBean> serviceProductBeans = res
					.getAcs_hot_services();
			List<ServiceShopBean> shopBeans = res.getAcs_selected_stores();
			List<MarketAdvertizementBean> advertizementBeans = res.getAcs_banner();

			// bannerList is the list passed to the banner in initBanner; setAdData copies it into
			// its own lists.
			if (!CollectionUtils.isEmpty(advertizementBeans)) {
				bannerList.clear();
				bannerList.addAll(advertizementBeans);
				advertizementLayout.setAdData(bannerList);
			}
			if (!CollectionUtils.isEmpty(shopBeans)) {
				shopList.clear();
				shopList.addAll(shopBeans);
				goodShopView.setShops(shopList);
			}
			if (!CollectionUtils.isEmpty(serviceProductBeans)) {
				// Appended, not replaced, which is why callers clear the adapter before fetching.
				productAdapter.addServices(serviceProductBeans);
			}

		} catch (Exception e) {
			// On any binding error the timestamp and the cached body are removed.
			PreferenceStore.getInstance(AppContextHolder.getContext()).remove(
					PrefKeys.marketHomeResTime);
			PreferenceStore.getInstance(AppContextHolder.getContext()).remove(
					PrefKeys.marketHomeResData);
			// With both keys removed, the next onResume that finds the adapter empty fetches from
			// the network instead of rebinding the same body.
			Logger.e("Error", "json解析错误");
		}
	}

	@Override
	public void onClick(View v) {
		// Ids come from the search bar, the person-center button, the to-top button, the three
		// header links and the footer added by ProductPageHandler.
		switch (v.getId()) {
		case R.id.listview_header_editText_searching:
			Intent search = new Intent(getActivity(), ActSolviniaMarketSearch.class);
			startActivity(search);
			break;
		case R.id.btn_person_center:
			Intent personCenter = new Intent(getActivity(), ActSolviniaMarketMyCenter.class);
			startActivity(personCenter);
			break;
		// This id exists only in the footer that ProductPageHandler adds once loadLimit is
		// reached; it opens the same product screen as the header product link.
		case R.id.loadmore_layout:
			Intent product = new Intent(getActivity(), ActSolviniaMarketProduct.class);
			startActivity(product);
			break;
		case R.id.iv_to_top:
			listView.smoothScrollToPosition(0);
			break;
		case R.id.service_information_textview:
			Intent info = new Intent(getActivity(), ActSolviniaMarketInfo.class);
			startActivity(info);
			break;
		case R.id.service_product_textview:
			Intent product1 = new Intent(getActivity(), ActSolviniaMarketProduct.class);
			startActivity(product1);
			break;
		case R.id.service_shop_textview:
			Intent shop = new Intent(getActivity(), ActSolviniaMarketShop.class);
			startActivity(shop);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles one load-more page: appends its products, decides whether pulling stays enabled and
	 * adds the footer link at the limit.
	 */
	class ProductPageHandler extends
			HttpResponseHandlerFragment<ServiceHomeFragment> {

		public ProductPageHandler(ServiceHomeFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				MarketProductItem data = JsonUtils.fromJson(new String(responseBody),
						MarketProductItem.class);
				if (data != null) {
					// Raw list from the response, handed directly to addProducts.
					List services = data.getSp_listdata();
					if (!CollectionUtils.isEmpty(services)) {
						productAdapter.addProducts(services);
					}
					
					// Pulling stays on only for a full page below the limit; for example, 10 rows
					// that bring the count to 30 keep it on, and the next 10 reach 40, at or above
					// 36, so it turns off.
					if (!CollectionUtils.isEmpty(services)
							&& services.size() >= pageSize
							&& productAdapter.getCount() < loadLimit) {
						listView.setPullEnabled(true);
					} else {
						listView.setPullEnabled(false);
					}

					// 没有更多
					if (productAdapter.getCount() >= loadLimit) {
						View footerView = LayoutInflater.from(AppContextHolder.getContext())
								.inflate(R.layout.market_list_loadmore_item, null);
						RelativeLayout loadMoreView = (RelativeLayout) footerView
								.findViewById(R.id.loadmore_layout);
						listView.addFooterView(footerView);
						loadMoreView.setOnClickListener(ServiceHomeFragment.this);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			showShortToast("加载失败！");
			// Undoes the increment from onLoadMore, so the failed page number is requested again
			// on the next pull.
			page--;
			listView.onLoadComplete();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			listView.onLoadComplete();
		}

	}
}
