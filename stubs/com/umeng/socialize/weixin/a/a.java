package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK: the WeChat handler, for a chat or, after d(true), for the circle of
 * friends (Moments). The app id is what WeChat would know the app by; no WeChat is reached here.
 */
public class a extends com.umeng.socialize.a.a {

    public a(Context context, String appId) {
        super(context, SHARE_MEDIA.WEIXIN);
    }

    /** Whether the handler shares to the circle of friends rather than to a chat. */
    public void d(boolean toCircle) {
        H = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
