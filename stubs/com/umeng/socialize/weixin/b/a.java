package com.umeng.socialize.weixin.b;

import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.r;

/**
 * Stand-in for the share SDK: what is shared to WeChat's circle of friends: a text, a title, a
 * link and a picture.
 */
public class a implements UMediaObject {

    private String text;
    private String title;
    private String url;
    private r image;

    public void d(String text) {
        this.text = text;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String url) {
        this.url = url;
    }

    public void a(r image) {
        this.image = image;
    }

    @Override
    public String toUrl() {
        return url;
    }

    @Override
    public String toString() {
        return title + "\n" + text + " " + url + (image == null ? "" : " " + image.toUrl());
    }
}
