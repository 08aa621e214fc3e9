package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: an account the user holds on a platform.
 */
public class ae {

    private final String platform;
    private final String usid;

    public ae(String platform, String usid) {
        this.platform = platform;
        this.usid = usid;
    }

    /** The platform's name, as SHARE_MEDIA.toString() gives it. */
    public String b() {
        return platform;
    }

    /** The user's id on the platform. */
    public String f() {
        return usid;
    }
}
