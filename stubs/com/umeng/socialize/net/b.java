package com.umeng.socialize.net;

import android.content.Context;

import com.umeng.socialize.bean.ah;

/**
 * Stand-in for the share SDK: the request fetching the comments on an entity written before a
 * time (in milliseconds).
 */
public class b {

    public final ah entity;
    public final long before;

    public b(Context context, ah entity, long before) {
        this.entity = entity;
        this.before = before;
    }
}
