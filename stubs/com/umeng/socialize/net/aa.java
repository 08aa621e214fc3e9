package com.umeng.socialize.net;

/**
 * Stand-in for the share SDK: the answer to a post to one account.
 */
public class aa extends com.umeng.socialize.net.base.b {

    public aa(int status, String message) {
        super(status, message);
    }
}
