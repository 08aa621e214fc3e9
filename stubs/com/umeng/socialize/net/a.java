package com.umeng.socialize.net;

import android.content.Context;

import com.umeng.socialize.bean.ad;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.bean.ak;

/**
 * Stand-in for the share SDK: the request posting a comment on an entity, on behalf of the
 * accounts given.
 */
public class a {

    public final ah entity;
    public final ak comment;
    public final ad[] accounts;

    public a(Context context, ah entity, ak comment, ad[] accounts) {
        this.entity = entity;
        this.comment = comment;
        this.accounts = accounts;
    }
}
