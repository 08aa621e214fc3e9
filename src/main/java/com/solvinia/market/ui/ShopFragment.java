/*
 * Lists the market's service products in a pull-to-refresh list that can be narrowed to one
 * category picked from a grid popup. setUpView asks for the category list, which FirstPageHandler
 * stores behind a leading "all" entry. onResume, pull-to-refresh, load-more and category picks all
 * request products, and ProductPageHandler either replaces or extends the shared productItems list
 * depending on its mode and the filtering flag. The next page number comes from the server's
 * reply, and filtering stays set from a category pick until that request ends. Tapping a row opens
 * the product detail screen with its ids and the row itself.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.market.adapter.MarketProductListAdapter;
import com.solvinia.market.adapter.MarketProductTypeAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketProductItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.MarketProductTypeItem;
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

public class ShopFragment extends ControlFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullListView.PullListListener {

	/**
	 * Handler modes: refresh replaces the list, and load-more appends to it.
	 */
	public static final int REFRESH_MODE = 0;
	public static final int LOAD_MORE_MODE = 1;

	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_shop;
	}

	private ImageView backButton = null;
	private TextView titleView = null;
	private Button optionButton = null;
	private PullListView listView = null;
	private TextView emptyView = null;
	/**
	 * Once loaded, index 0 is always the "all" placeholder, and TypeFilterListener treats position
	 * 0 as no filter.
	 */
	private List<MarketProductTypeItem> typeItems = new ArrayList<MarketProductTypeItem>();
	private List<MarketProductListItem> productItems = new ArrayList<MarketProductListItem>();
	private MarketProductListAdapter productAdapter;
	private MarketProductTypeAdapter typeAdapter;
	private PopupWindow filterPopup;
	private RelativeLayout topBar;
	private MxxBlurView blurView;

	// 商品列表为空时置为true，传给筛选弹窗
	private boolean emptyFlag;
	/**
	 * Empty means no category; refresh and load-more reuse whatever the last pick set.
	 */
	private String typeId = "";
	/**
	 * Next page for load-more, taken from the last product reply.
	 */
	private int page = 1;

	@Override
	protected void setUpView(View view) {
		backButton = (ImageView) view.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) view.findViewById(R.id.id_title);
		titleView.setText(R.string.market_product);
		topBar = (RelativeLayout) view.findViewById(R.id.rl_top);
		optionButton = (Button) view.findViewById(R.id.id_option);
		listView = (PullListView) view.findViewById(R.id.lv_market_shop);
		blurView = (MxxBlurView) view.findViewById(R.id.blur);
		emptyView = (TextView) view.findViewById(R.id.tv_no_data);
		emptyView.setVisibility(View.GONE);
		optionButton.setOnClickListener(this);
		listView.setPullListListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a reply with a full page of 10.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		productAdapter = new MarketProductListAdapter(productItems, getActivity());
		listView.setAdapter(productAdapter);
		MarketApi.loadSpCategories(new FirstPageHandler(this), getActivity());

	}

	int startPage = 1;

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty list is reloaded, so coming back from the detail screen keeps the rows
		// already shown.
		if (CollectionUtils.isEmpty(productItems)) {
			MarketApi.searchProducts(typeId, "", 1, 10,
					new ProductPageHandler(this, REFRESH_MODE), getActivity());
		}
	}

	/**
	 * After the normal detach, sets the support Fragment's private mChildFragmentManager field to
	 * null by reflection. If the field is not found or cannot be set, a RuntimeException is
	 * thrown.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		// The button does nothing until categories have loaded; then the blur is shown and
		// refreshed before the popup opens.
		if (v == optionButton && !CollectionUtils.isEmpty(typeItems)) {
			blurView.setVisibility(View.VISIBLE);
			blurView.refresh();
			showFilterPopup();
		}
	}

	private void showFilterPopup() {
		// The popup opens only after the categories have loaded. Until then, the option button does
		// nothing, so no blur is shown without a popup to hide it.
		if (!CollectionUtils.isEmpty(typeItems)) {
			// The adapter is made once over typeItems itself, so a later category reload shows
			// through it.
			if (typeAdapter == null) {
				typeAdapter = new MarketProductTypeAdapter(getActivity(),
						typeItems);
			}
			// A new popup is built on every open, with emptyFlag telling it whether the list is
			// empty.
			filterPopup = PopupWindows.createServiceGridPopup(getActivity(),
					typeAdapter, new TypeFilterListener(), emptyFlag);
			filterPopup.showAsDropDown(topBar);
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					blurView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActSolviniaProductDetail.class);
		// The row comes from the list's own adapter, so the position is read the same way the
		// click was reported. A null row is ignored, and getInfo() must not be null.
		MarketProductListItem item = (MarketProductListItem) listView
				.getAdapter().getItem(position);
		if (item != null) {
			intent.putExtra("_product_cat_id",
					item.getInfo().getCatid());
			intent.putExtra("_product_goods_id",
					item.getInfo().getSpid());
			intent.putExtra("_product_shop_id",
					item.getInfo().getShopid());
			intent.putExtra(ProductDetailFragment.EXTRA_LIST_ITEM, item);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is switched off until the refresh reply shows a full page.
		listView.setPullLoadEnable(false);
		MarketApi.searchProducts(typeId, "", 1, 10,
				new ProductPageHandler(this, REFRESH_MODE), getActivity());
	}

	@Override
	public void onLoadMore() {
		// Uses page from the last reply: after a reply for page 2 this asks for page 3.
		MarketApi.searchProducts(typeId, "", page, 10,
				new ProductPageHandler(this, LOAD_MORE_MODE), getActivity());
	}

	private boolean typesLoaded = false;

	/**
	 * Parses a JSON array of categories into typeItems with Jackson's ObjectMapper.
	 */
	class FirstPageHandler extends HttpResponseHandlerFragment<ShopFragment> {

		public FirstPageHandler(ShopFragment f) {
			super(f);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			if (responseBody != null) {
				String str = new String(responseBody);
				MarketProductTypeItem item = new MarketProductTypeItem();
				item.setAndroid_icon("");
				item.setId("");
				item.setName("全部");
				item.setParentid("");
				// Clearing first keeps repeated loads from stacking duplicates. The placeholder is
				// added before parsing, so a failed parse still leaves one "all" entry and the
				// option button opens a popup with only that.
				typeItems.clear();
				typeItems.add(item);
				ObjectMapper mapper = new ObjectMapper();
				// Builds the List<MarketProductTypeItem> type Jackson needs, since List.class
				// alone carries no element type.
				JavaType javaType = TypeFactory.collectionType(List.class,
						MarketProductTypeItem.class);
				try {
					List<MarketProductTypeItem> parsedTypes = new ArrayList<MarketProductTypeItem>();
					parsedTypes = mapper.readValue(str, javaType);
					typeItems.addAll(parsedTypes);
					// The blur is shown only on the first successful category load while the
					// popup is open.
					if (!getFragment().typesLoaded && filterPopup != null && filterPopup.isShowing()) {
						getFragment().blurView
								.setVisibility(View.VISIBLE);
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		};
	}

	/**
	 * Set by a category pick so that its reply replaces the list; onFailure and onFinish clear it.
	 */
	private boolean filtering = false;

	class TypeFilterListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!CollectionUtils.isEmpty(typeItems)) {
				filtering = true;
				// Position 0 clears the filter and restores the default title, and any other
				// position takes that category's id and name. Either way page 1 of 10 is
				// requested.
				if (position == 0) {
					typeId = "";
					titleView.setText("服务产品");
					MarketApi.searchProducts(typeId, "", 1, 10,
							new ProductPageHandler(ShopFragment.this,
									REFRESH_MODE), getActivity());
				} else {
					titleView.setText(typeItems.get(position).getName());
					typeId = typeItems.get(position).getId();
					MarketApi.searchProducts(typeId, "", 1, 10,
							new ProductPageHandler(ShopFragment.this,
									REFRESH_MODE), getActivity());
				}
				// Closing the popup also hides the blur through its dismiss listener.
				if (filterPopup != null && filterPopup.isShowing()) {
					filterPopup.dismiss();
				}
			}
		}
	}

	class ProductPageHandler extends
			HttpResponseHandlerFragment<ShopFragment> {

		private int pageType = REFRESH_MODE;

		public ProductPageHandler(ShopFragment f, int pageType) {
			super(f);
			this.pageType = pageType;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				MarketProductItem pageData = JsonUtils.fromJson(new String(responseBody),
						MarketProductItem.class);
				if (pageData != null) {
					// The next page is the server's page plus one, so a reply for page 1 sets page
					// to 2.
					ShopFragment.this.page = Integer.valueOf(
							pageData.getPage()).intValue() + 1;
					ArrayList<MarketProductListItem> sp_listdata = pageData
							.getSp_listdata();
					// Load-more stays on only while a reply holds at least 10 rows, the size every
					// request here asks for.
					if (!CollectionUtils.isEmpty(sp_listdata)
							&& sp_listdata.size() >= 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					if (!CollectionUtils.isEmpty(sp_listdata)) {
						// A refresh or a category pick replaces the rows, and a plain load-more
						// appends: with 10 rows shown, a load-more reply of 4 gives 14.
						if (pageType == REFRESH_MODE || filtering) {
							productItems.clear();
						}
						productItems.addAll(sp_listdata);
						productAdapter.notifyDataSetChanged();
					} else {
						// An empty load-more keeps the current rows, while an empty refresh or
						// pick clears them.
						listView.setPullLoadEnable(false);
						if (pageType == REFRESH_MODE || filtering) {
							productItems.clear();
							productAdapter.notifyDataSetChanged();
						}
					}
				}
				// Runs for any non-null body, even one that did not parse, so the empty view and
				// emptyFlag follow productItems.
				if (CollectionUtils.isEmpty(productItems)) {
					emptyFlag = true;
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyFlag = false;
					emptyView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			filtering = false;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped whatever the mode, so a refresh or load-more spinner
			// ends with the request.
			listView.stopRefresh();
			listView.stopLoadMore();
			// Cleared here so the next load-more appends again.
			filtering = false;
		}
	}

}
