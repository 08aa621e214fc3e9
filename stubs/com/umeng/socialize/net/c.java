package com.umeng.socialize.net;

import java.util.List;

/**
 * Stand-in for the share SDK: the answer to a comment fetch, with the comments (bean.ak) in a.
 */
public class c extends com.umeng.socialize.net.base.b {

    public List a;

    public c(int status, String message, List comments) {
        super(status, message);
        a = comments;
    }
}
