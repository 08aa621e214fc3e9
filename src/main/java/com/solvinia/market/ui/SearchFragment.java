/*
 * Searches market shops and services by keyword and shows the matches in one mixed list. It also
 * keeps a history of past keywords in preferences as a comma-joined string. A keyword search
 * resets both page counters, clears the adapter and sends one request, and its handler, with type
 * -1, saves the keyword and builds a shop section and a service section. loadShopPage and
 * loadProductPage ask for further pages of one kind with their own handler type and append the
 * rows. The history panel and the result list swap visibility as the user taps the input, searches
 * or gets a response.
 */
package com.solvinia.market.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.market.adapter.MarketMixedAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.bean.MarketSearchRes;
import com.solvinia.market.bean.MarketShopSubItem;
import com.solvinia.market.ui.widget.SearchHistoryView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class SearchFragment extends ControlFragment implements View.OnClickListener {

	@Override
	protected int getInflateLayout() {
		return R.layout.market_search_layout;
	}

	private ImageView backButton;
	private EditText searchInput;
	private ImageView clearButton;
	private PullListView resultList;
	private TextView emptyView;
	private MarketMixedAdapter resultAdapter;
	private Button searchButton;

	private SearchHistoryView historyView;
	private LinearLayout historyLayout;
	/**
	 * In-memory copy of the stored history; keywords added by saveSearchHistory go to the front.
	 */
	public List<String> searchHistory = new ArrayList<String>();

	/**
	 * Next page to ask for in loadShopPage and loadProductPage; each keyword search resets both to
	 * 1.
	 */
	private int shopPage = 1;
	private int productPage = 1;
	private int pageSize = 10;

	@Override
	protected void setUpView(View view) {
		backButton = (ImageView) view.findViewById(R.id.id_back);
		setBackButton(backButton);
		searchInput = (EditText) view.findViewById(R.id.id_et_search);
		searchInput.setHint("找服务，找店铺");
		clearButton = (ImageView) view.findViewById(R.id.key_del_imageView);
		searchButton = (Button) view.findViewById(R.id.id_search);
		emptyView = (TextView) view.findViewById(R.id.tv_no_res);
		resultList = (PullListView) view.findViewById(R.id.searchListview);
		historyLayout = (LinearLayout) view
				.findViewById(R.id.search_history_layout);
		historyView = new SearchHistoryView(getActivity());
		historyView.setFragment(this);
		historyLayout.addView(historyView);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		bindListeners();
		initResultList();
		// Runs last because it touches historyView and resultList, which are set just above.
		loadSearchHistory();
	}

	public void loadSearchHistory() {
		String historyStr = PreferenceStore.getInstance(AppContextHolder.getContext())
				.getString(PrefKeys.marketSearchHistory);
		if (!TextUtils.isEmpty(historyStr)) {
			// Saved history ends with a comma, as in "b,a,", and split without a limit drops
			// trailing empty strings, giving ["b","a"].
			String[] historyArray = historyStr.split(",");
			if (historyArray != null && historyArray.length > 0) {
				List<String> historys = Arrays.asList(historyArray);
				if (TextUtils.isEmpty(historys.get(historys.size() - 1))) {
					historys.remove(historys.get(historys.size() - 1));
				}
				searchHistory.addAll(historys);
				historyView.setHistory(searchHistory);
				// When history exists, the history panel replaces the result list.
				historyLayout.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
			}
		}
	}

	public void bindListeners() {
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled: it hides the keyboard and returns
				// true, so even a blank keyword consumes the action and starts no search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) searchInput.getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					if (searchInput.getText().toString().trim()
							.length() == 0) {
					} else {
						historyLayout.setVisibility(View.GONE);
						resultList.setVisibility(View.VISIBLE);
						searchProducts(searchInput.getText().toString()
								.trim());
					}
					return true;
				}
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the input holds text.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchInput.setOnClickListener(this);
	}

	public void initResultList() {
		resultAdapter = new MarketMixedAdapter(getActivity());
		resultAdapter.setListener(this);
		// Both pull gestures are off, so the list never asks for pages by itself.
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(false);
		resultList.setHeaderDividersEnabled(false);
		resultList.setFooterDividersEnabled(false);
		resultList.setAdapter(resultAdapter);
	}

	/**
	 * Marks up one page of shops for the adapter and changes the given list in place. A see-more
	 * row (type 2) is added at 5 rows on a first search or pageSize rows on a later page. Every
	 * row but the last becomes type 0, so without a see-more row the last shop keeps its type. A
	 * first search adds a header (type 1) and replaces the shop section, while a later page is
	 * appended. Example: 5 shops on a first search become 7 rows.
	 */
	public void appendShops(List<MarketShopSubItem> shops, boolean loadmore) {
		int moreRowMinSize = 0;
		if (!loadmore) {
			moreRowMinSize = 5;
		} else {
			moreRowMinSize = pageSize;
		}
		if (shops.size() >= moreRowMinSize) {
			MarketShopSubItem enterMoreItem = new MarketShopSubItem();
			enterMoreItem.setSectionType(2);
			enterMoreItem.setSectionText("商铺查看更多");
			shops.add(enterMoreItem);
		}
		int position = 0;
		for (MarketShopSubItem item : shops) {
			if (position != shops.size() - 1){
				item.setSectionType(0);
			}
			position++;
		}
		if (!loadmore) {
			MarketShopSubItem sectionItem = new MarketShopSubItem();
			sectionItem.setSectionType(1);
			sectionItem.setSectionText("店铺");
			shops.add(0, sectionItem);
			resultAdapter.setShopItems(shops);
		} else {
			resultAdapter.appendShopItems(shops);
		}
	}

	/**
	 * Does the same as appendShops for services, with the service labels and the adapter's product
	 * section.
	 */
	public void appendProducts(List<MarketProductListItem> products,
			boolean loadmore) {
		int moreRowMinSize = 0;
		if (!loadmore) {
			moreRowMinSize = 5;
		} else {
			moreRowMinSize = pageSize;
		}
		if (products.size() >= moreRowMinSize) {
			MarketProductListItem enterMoreItem = new MarketProductListItem();
			enterMoreItem.setSectionType(2);
			enterMoreItem.setSectionText("服务查看更多");
			products.add(enterMoreItem);
		}
		int position = 0;
		for (MarketProductListItem item : products) {
			if (position != products.size() - 1){
				item.setSectionType(0);
			}
			position++;
		}
		if (!loadmore) {
			MarketProductListItem sectionItem = new MarketProductListItem();
			sectionItem.setSectionType(1);
			sectionItem.setSectionText("服务");
			products.add(0, sectionItem);
			resultAdapter.setProductItems(products);
		} else {
			resultAdapter.appendProductItems(products);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			if (searchInput.getText().toString().trim().length() == 0) {
			} else {
				resultList.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.GONE);
				searchProducts(searchInput.getText().toString().trim());
			}
		} else if (v == clearButton) {
			// Emptying the text also hides the clear button through the TextWatcher.
			searchInput.setText("");
			emptyView.setVisibility(View.GONE);
		} else if (v == searchInput) {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			historyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A keyword already in the list is neither added again nor moved. A new one goes to the front
	 * and the whole list is written back, so ["b","a"] is stored as "b,a,". The list has no size
	 * limit.
	 */
	public void saveSearchHistory(String keyword) {
		if (searchHistory != null && !searchHistory.contains(keyword)) {
			searchHistory.add(0, keyword);
			historyView.setHistory(searchHistory);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < searchHistory.size(); i++) {
				sb.append(searchHistory.get(i));
				sb.append(",");
			}
			PreferenceStore.getInstance(AppContextHolder.getContext()).putString(
					PrefKeys.marketSearchHistory, sb.toString());
		}
	}

	/**
	 * Each new search restarts both counters, so the first loadShopPage after it asks for page 1
	 * with type "0".
	 */
	public void searchProducts(String keyword) {
		shopPage = 1;
		productPage = 1;
		resultAdapter.clear();
		showInteractingProgressDialog("正在加载数据...");
		MarketApi.searchByKeyword(keyword, new SearchResultHandler(this, -1));
	}

	/**
	 * Only fills the input; no search is sent.
	 */
	public void setKeyword(String keyword) {
		searchInput.setText(keyword);
	}

	/**
	 * The page counter moves forward when the request is sent and back when it fails. Type "0" asks
	 * for shops, and the handler code 0 matches it.
	 */
	public void loadShopPage() {
		showInteractingProgressDialog("正在加载数据...");
		// The keyword is read from the input at call time, so text edited after a search changes
		// what further pages match.
		MarketApi.searchByType("0", shopPage, pageSize, searchInput.getText()
				.toString().trim(), new SearchResultHandler(this, 0));
		shopPage++;
	}

	/**
	 * Same as loadShopPage for services: type "1", handler code 1 and its own counter.
	 */
	public void loadProductPage() {
		showInteractingProgressDialog("正在加载数据...");
		MarketApi.searchByType("1", productPage, pageSize, searchInput
				.getText().toString().trim(), new SearchResultHandler(this, 1));
		productPage++;
	}

	/**
	 * Inner class, so it reads and changes the fragment's counters and views directly as well as
	 * through getFragment().
	 */
	class SearchResultHandler extends
			HttpResponseHandlerFragment<SearchFragment> {

		// -1: keyword search, 0: more shops, 1: more products
		int searchType = -1;

		public SearchResultHandler(SearchFragment f, int searchType) {
			super(f);
			this.searchType = searchType;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// With a null body or a null parse result nothing changes here, and onFinish still
			// sets the views afterwards.
			if (responseBody != null) {
				MarketSearchRes marketSearchRes = JsonUtils.fromJson(new String(responseBody),
						MarketSearchRes.class);
				if (marketSearchRes != null) {
					List<MarketShopSubItem> shopData = marketSearchRes
							.getShop_data();
					List<MarketProductListItem> productData = marketSearchRes
							.getSp_data();
					switch (searchType) {
					case 0:
						// An empty further page shows a no-more-shops toast. A non-empty one is
						// added with loadmore true, so it gets a see-more row only if it holds 10
						// rows.
						if (CollectionUtils.isEmpty(shopData)) {
							SearchFragment.this.resultAdapter
									.appendShopItems(shopData);
							getFragment().showShortToast("无更多店铺");
						} else {
							SearchFragment.this.appendShops(shopData, true);
						}
						break;
					case 1:
						if (CollectionUtils.isEmpty(productData)) {
							SearchFragment.this.resultAdapter
									.appendProductItems(productData);
							getFragment().showShortToast("无更多服务");
						} else {
							SearchFragment.this.appendProducts(productData,
									true);
						}
						break;
					default:
						// After this, onFinish makes the result list visible again next to the
						// empty view.
						if (CollectionUtils.isEmpty(shopData)
								&& CollectionUtils.isEmpty(productData)) {
							emptyView.setVisibility(View.VISIBLE);
							resultList.setVisibility(View.GONE);
						} else {
							// History is saved only for a search that found something, using the
							// input's text at response time.
							SearchFragment.this
									.saveSearchHistory(SearchFragment.this.searchInput
											.getText().toString().trim());
							emptyView.setVisibility(View.GONE);
							resultList.setVisibility(View.VISIBLE);
							// Each section is set only when it has rows, so a search with shops
							// but no services shows the shop section alone.
							if (!CollectionUtils.isEmpty(shopData)) {
								SearchFragment.this
										.appendShops(shopData, false);
							}
							if (!CollectionUtils.isEmpty(productData)) {
								SearchFragment.this.appendProducts(productData,
										false);
							}
						}
						break;
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			showShortToast("加载失败");
			if (searchType == 0) {
				shopPage--;
			} else if (searchType == 1) {
				productPage--;
			}
			dismissInteractingProgressDialog();
		}

		@Override
		public void onFinish() {
			// Whatever the outcome, the result list replaces the history panel and the progress
			// dialog closes.
			resultList.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.GONE);
			dismissInteractingProgressDialog();
			super.onFinish();
		}
	}
}
