package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK: a picture shared from a link.
 */
public class r implements UMediaObject {

    private final String url;

    public r(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }
}
