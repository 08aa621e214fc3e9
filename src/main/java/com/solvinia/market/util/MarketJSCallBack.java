/*
 * Forwards calls from page JavaScript in a WebView to Java listeners, with each
 * @JavascriptInterface method calling exactly one registered listener. Listeners must be set
 * before the page calls the matching method, because the methods call them without a null check.
 */
package com.solvinia.market.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class MarketJSCallBack {
	
	private GoIntoShopListener intoShopListener;
	private ShareProductListener shareListener;
	private ProductDownListener productDownListener;

	WebView mWebView;
	
	public MarketJSCallBack(WebView mWebView){
		this.mWebView = mWebView;
	}
	
	/**
	 * WebView invokes these methods on its own thread, so listeners that touch views must switch
	 * to the main thread.
	 */
	@JavascriptInterface
	public void shareProduct() {
		shareListener.onShare();
	}
	
	@JavascriptInterface
	public void intoShop() {
		intoShopListener.onIntoShop();
	}
	
	@JavascriptInterface
	public void finish() {
		productDownListener.onDownloadFinish();
	}
	
	public void SetOnShareProductListener(ShareProductListener shareListener){
		this.shareListener = shareListener;
	}
	

	public void SetOnGoIntoShopListener(GoIntoShopListener intoShopListener){
		this.intoShopListener = intoShopListener;
	}
	public void setProductDownListener(ProductDownListener productDownListener){
		this.productDownListener = productDownListener;
	}

	
	public interface ShareProductListener{
		public void onShare();
	}
	
	public interface GoIntoShopListener{
		public void onIntoShop();
	}
	public interface ProductDownListener{
		public void onDownloadFinish();
	}
}
