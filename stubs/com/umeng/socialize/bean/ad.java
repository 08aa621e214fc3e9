package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: a platform together with the user's id on it.
 */
public class ad {

    public final SHARE_MEDIA a;
    public final String b;

    public ad(SHARE_MEDIA platform, String usid) {
        a = platform;
        b = usid;
    }
}
