/*
 * Shows one market product's detail page in a WebView and links the page's scripts back to native
 * screens. setUpView reads the category, goods and shop ids and the serialized list item from the
 * hosting activity's intent and binds the views. It then calls initWebView, which registers a
 * MarketJSCallBack bridge and loads the detail URL built from the goods id. The bridge calls back
 * here to open the shop, to share the product with the same URL, or to show a toast and close the
 * screen. The subscribe button forwards the three ids to the subscription screen.
 */
package com.solvinia.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.market.share.SolviniaShareActivity;
import com.solvinia.market.util.MarketJSCallBack;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;

public class ProductDetailFragment extends ControlFragment implements
		View.OnClickListener, MarketJSCallBack.GoIntoShopListener,
		MarketJSCallBack.ProductDownListener,
		MarketJSCallBack.ShareProductListener {

	/**
	 * Key for the serialized list item: ShopFragment.onItemClick puts it and setUpView reads it
	 * back, so both sides must use this constant.
	 */
	public static final String EXTRA_LIST_ITEM = "_market_product_list_item";

	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_product_detail;
	}

	/**
	 * Read through AppContextHolder when the class is first loaded, so the holder's context has to
	 * be set before this fragment is first used.
	 */
	private static final String BASE_URL = AppContextHolder.getContext().getResources()
			.getString(R.string.market_service_base_url);

	private static final String DETAIL_URL_PREFIX = BASE_URL
			+ "index.php/mobile_detail/sp/";

	private ImageView backButton;
	private TextView titleView;
	/**
	 * The empty defaults are overwritten whenever the intent exists, and getStringExtra then gives
	 * null for any missing id.
	 */
	private String catId = "";
	private String goodsId = "";
	private String shopId = "";
	private ProgressBar progressBar;
	private WebView webView;
	private TextView subscribeView;

	private MarketProductListItem productItem;

	@Override
	protected void setUpView(View view) {
		if (getActivity().getIntent() != null) {
			Intent i = getActivity().getIntent();
			catId = i.getStringExtra("_product_cat_id");
			goodsId = i.getStringExtra("_product_goods_id");
			shopId = i.getStringExtra("_product_shop_id");
			productItem = (MarketProductListItem) i
					.getSerializableExtra(EXTRA_LIST_ITEM);
		}
		backButton = (ImageView) view.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) view.findViewById(R.id.id_title);
		titleView.setText(R.string.market_product_detail);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_market_product_detail);
		webView = (WebView) view.findViewById(R.id.wv_market_product_detail);
		subscribeView = (TextView)view.findViewById(R.id.tv_subscribe);
		subscribeView.setOnClickListener(this);
		initWebView();
	}

	/**
	 * The bridge is added before loadUrl so the page's scripts can reach it under the name
	 * MarketJSCallBack from the first load.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		MarketJSCallBack obj = new MarketJSCallBack(webView);
		obj.SetOnGoIntoShopListener(this);
		obj.SetOnShareProductListener(this);
		obj.setProductDownListener(this);
		webView.addJavascriptInterface(obj, "MarketJSCallBack");
		webView.loadUrl(buildDetailUrl());
	}

	/**
	 * RequestParams encodes the query, so goods id 42 gives DETAIL_URL_PREFIX + "?id=42", a URL
	 * ending in "/sp/?id=42".
	 */
	private String buildDetailUrl() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", goodsId);
		return DETAIL_URL_PREFIX + "?" + requestParams.toString();
	}

	@Override
	public void onClick(View v) {
		if (v == subscribeView) {
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), ActSolviniaMarketSubscribe.class);
				intent.putExtra("_product_cat_id", catId);
				intent.putExtra("_product_goods_id", goodsId);
				intent.putExtra("_product_shop_id", shopId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onIntoShop() {
		// getActivity() is null once the fragment is detached, and the check skips the launch in
		// that case.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), ActSolviniaMarketShopDetail.class);
			intent.putExtra("_shop_id", shopId);
			startActivity(intent);
		}
	}

	@Override
	public void onShare() {
		if (getActivity() != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SolviniaShareActivity.class);
			intent.putExtra(SolviniaShareActivity.productExtraKey, productItem);
			intent.putExtra(SolviniaShareActivity.urlExtraKey, buildDetailUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onDownloadFinish() {
		if (getActivity() != null) {
			showShortToast("产品已下架!");
			getActivity().finish();
		}
	}

	/**
	 * Returning false keeps every link the page opens inside this WebView.
	 */
	private class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	/**
	 * The bar hides at 100 and shows again for any lower value, so a later navigation in the page
	 * shows progress again.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
