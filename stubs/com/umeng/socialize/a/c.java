package com.umeng.socialize.a;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.click.e;

/**
 * Stand-in for the share SDK: the Sina Weibo handler.
 */
public class c extends e {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }
}
