package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK: the platform the user is signed in with, kept in the app's
 * preferences.
 */
public class i {

    private static final String LOGIN = "login_platform";

    /** Whether the user is signed in with a platform. */
    public static boolean c(Context context) {
        return j.prefs(context).contains(LOGIN);
    }

    /** The platform the user is signed in with; null when none. */
    public static SHARE_MEDIA b(Context context) {
        return SHARE_MEDIA.a(j.prefs(context).getString(LOGIN, null));
    }

    /** Records the platform, named as SHARE_MEDIA.toString() gives it, as the one signed in with. */
    public static void a(Context context, String platform) {
        j.prefs(context).edit().putString(LOGIN, platform).apply();
    }

    static void clear(Context context) {
        j.prefs(context).edit().remove(LOGIN).apply();
    }
}
