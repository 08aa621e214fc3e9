package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: the platforms a share or a sign-in can go to, each with the name
 * shown to the user.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SINA("新浪微博"),
    SMS("短信"),
    EMAIL("邮件");

    /** The name shown to the user. */
    public final String b;

    SHARE_MEDIA(String name) {
        b = name;
    }

    /** The platform whose toString() is the given name, in any case; null when there is none. */
    public static SHARE_MEDIA a(String name) {
        for (SHARE_MEDIA media : values()) {
            if (media.toString().equalsIgnoreCase(name)) {
                return media;
            }
        }
        return null;
    }
}
