package com.umeng.socialize.net;

import com.umeng.socialize.bean.ai;

/**
 * Stand-in for the share SDK: the answer to a fetch of the user's accounts.
 */
public class m extends com.umeng.socialize.net.base.b {

    public ai a;

    public m(int status, ai user) {
        super(status, "ok");
        a = user;
    }
}
