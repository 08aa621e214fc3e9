package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK: the platform the user is signed in with, and the name they are
 * shown by, kept in the app's preferences.
 */
public class i {

    private static final String LOGIN = "login_platform";
    private static final String NAME = "user_name";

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

    /** Records the name the user is shown by. */
    public static void name(Context context, String name) {
        j.prefs(context).edit().putString(NAME, name).apply();
    }

    /** The name the user is shown by; null when none is recorded. */
    public static String name(Context context) {
        return j.prefs(context).getString(NAME, null);
    }

    static void clear(Context context) {
        j.prefs(context).edit().remove(LOGIN).apply();
    }
}
