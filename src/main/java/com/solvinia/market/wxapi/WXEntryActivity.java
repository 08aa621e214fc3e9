/*
 * Reuses WXCallbackActivity unchanged; all behaviour comes from the superclass.
 */
package com.solvinia.market.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
