package com.umeng.socialize.net;

import java.util.List;

/**
 * Stand-in for the share SDK: the answer to a fetch of the user's friends on a platform.
 */
public class p extends com.umeng.socialize.net.base.b {

    public List a;

    public p(int status, List friends) {
        super(status, "ok");
        a = friends;
    }
}
