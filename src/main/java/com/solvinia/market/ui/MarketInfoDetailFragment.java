/*
 * Shows one market info item in a WebView. setUpView reads the id, category and serialized item
 * from the hosting activity's intent, sets the title and a sign-up label from them, and then
 * initWebView loads the page that buildDetailUrl builds. The category string decides the title
 * text and whether the sign-up control appears at all. Only category "4" shows it, and its label
 * and click result then depend on the item's status. A JavaScript bridge reports failed loads
 * through onDownloadFinish, which closes the screen, and the share button reuses the same URL.
 */
package com.solvinia.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.market.bean.MarketInfoItem;
import com.solvinia.market.share.SolviniaShareActivity;
import com.solvinia.market.util.MarketJSCallBack;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;

public class MarketInfoDetailFragment extends ControlFragment implements View.OnClickListener, MarketJSCallBack.ProductDownListener {
    public static final String EXTRA_INFO_ID = "_info_detail_id";
    public static final String EXTRA_INFO_CATEGORY = "_info_detail_category";
    public static final String EXTRA_INFO_ITEM = "_market_info_item";

    /**
     * Resolved once, when the class is initialized, from the context held by AppContextHolder, so
     * that holder must have its context before this class is first used; DETAIL_URL is appended
     * with no separator, so any slash must already end the resource value.
     */
    private static final String BASE_URL =  AppContextHolder.getContext().getResources().getString(R.string.market_service_base_url);
    private static final String DETAIL_URL = BASE_URL + "index.php/mobile_detail/bobao/";

    private MarketInfoItem infoItem;
    private String infoId = "";
    private String infoCategory = "";

    private ImageView backButton = null;
    private ProgressBar progressBar = null;
    private WebView webView = null;
    private TextView titleView = null;
    private TextView subscribeView = null;
    private Button shareButton = null;


    @Override
    protected int getInflateLayout() {
        return R.layout.market_frag_info_detail;
    }

    @Override
    protected void setUpView(View root) {
        // All three fields are read before any view is set up, because setTitleByCategory and the
        // sign-up block below depend on infoCategory and infoItem.
        if( getActivity().getIntent() != null ){
            Intent intent = getActivity().getIntent();
            infoId = intent.getStringExtra(EXTRA_INFO_ID);
            infoCategory = intent.getStringExtra(EXTRA_INFO_CATEGORY);
            infoItem = (MarketInfoItem) intent.getSerializableExtra(EXTRA_INFO_ITEM);

        }

        backButton = (ImageView) root.findViewById(R.id.id_back);
        setBackButton(backButton);
        titleView = (TextView) root.findViewById(R.id.id_title);
        titleView.setText(R.string.market_info_detail);
        // Replaces the resource title set just above, since every branch of setTitleByCategory
        // sets its own text.
        setTitleByCategory();


        subscribeView = (TextView) root.findViewById(R.id.tv_subscribe);
        subscribeView.setOnClickListener(this);
        shareButton = (Button) root.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // Only activity items (category "4") can be signed up for. The label follows the status:
        // "0" not started, "1" sign up, "2" ended; any other status keeps the layout's default
        // text.
        if (infoCategory.equals("4")) {
            subscribeView.setVisibility(View.VISIBLE);
            if (infoItem.getStatus().equals("0") ) {
                subscribeView.setText("活动未开始");
            } else if(infoItem.getStatus().equals("1")) {
                subscribeView.setText("我要报名");
            } else if(infoItem.getStatus().equals("2") ) {
                subscribeView.setText("活动已结束");
            }
        } else {
            subscribeView.setVisibility(View.GONE);
        }


        progressBar = (ProgressBar) root.findViewById(R.id.pb_market_info_detail);
        webView = (WebView) root.findViewById(R.id.wv_market_info_detail);
        // Attached before initWebView starts loading, so the progress bar receives the first
        // progress callbacks.
        webView.setWebChromeClient(new ProgressChromeClient());
        initWebView();
    }


    /**
     * Maps category codes to titles: "1" notice details, "2" policy details, "3" news, "4"
     * activity details, and any other value a generic info title.
     */
    private void setTitleByCategory() {
        if (infoCategory.equals("1")) {
            titleView.setText("公告详情");
        } else if (infoCategory.equals("2")) {
            titleView.setText("政策详情");
        } else if (infoCategory.equals("3")) {
            titleView.setText("新闻资讯");
        } else if (infoCategory.equals("4")) {
            titleView.setText("活动详情");
        } else {
            titleView.setText("资讯详情");
        }
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // Exposes the bridge to page scripts under the name MarketJSCallBack; registering this
        // fragment as its ProductDownListener sends the page's failure signal to onDownloadFinish.
        MarketJSCallBack jsCallBack = new MarketJSCallBack(webView);
        jsCallBack.setProductDownListener(this);
        webView.addJavascriptInterface(jsCallBack, "MarketJSCallBack");

        webView.loadUrl(buildDetailUrl());
    }

    /**
     * Renders infoId and infoCategory into the query string after DETAIL_URL and "?"; sharing
     * calls this again, so the shared link opens the same page.
     */
    private String buildDetailUrl() {
        RequestParams params = new RequestParams();
        params.put("id", infoId);
        params.put("category", infoCategory);
        return DETAIL_URL + "?" + params.toString();
    }

    /**
     * Every progress update sets the bar's value. Reaching 100 hides the bar and any lower value
     * shows it again, so a later navigation brings the bar back.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public void onDownloadFinish() {
        // The callback can arrive after the fragment has left its activity, so the "failed to get
        // details" toast and the finish only run while an activity is attached.
        if( getActivity() != null ){
            showShortToast("获取详情失败!");
            getActivity().finish();
        }


    }


    @Override
    public void onClick(View v) {
        if( v == subscribeView ){

            if( getActivity() == null )
                return;

            // Status "0" and "2" only show a toast. Every other status, including "1", opens the
            // registration screen, passing infoId as the activity id that MarketSubscribeFragment
            // reads back under EXTRA_ACTIVITY_ID.
            if( infoItem.getStatus().equals("0") ){
                showShortToast("活动未开始!");
            } else if( infoItem.getStatus().equals("2") ){
                showShortToast("活动已结束!");
            } else{
                Intent intent = new Intent(getActivity(), ActSolviniaMarketActivityRegister.class);
                intent.putExtra(MarketSubscribeFragment.EXTRA_ACTIVITY_ID, infoId);
                startActivity(intent);
            }

        } else if ( v == shareButton) {

            if( getActivity() == null )
                return;

            //分享
            Intent intent = new Intent();
            intent.setClass(getActivity(), SolviniaShareActivity.class);
            // The share screen receives the whole serialized item together with the detail URL.
            intent.putExtra(SolviniaShareActivity.productExtraKey, infoItem);
            intent.putExtra(SolviniaShareActivity.urlExtraKey, buildDetailUrl());
            startActivity(intent);
        }
    }
}
