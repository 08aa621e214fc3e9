package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK: the accounts bound on this device, kept in the app's preferences as
 * the user's id on each platform.
 */
public class j {

    private static final String USID = "usid_";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    /** Each bound platform with the user's id on it, in a map the caller may change. */
    public static Map<SHARE_MEDIA, String> a(Context context) {
        Map<SHARE_MEDIA, String> bound = new HashMap<SHARE_MEDIA, String>();
        SharedPreferences prefs = prefs(context);
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            String usid = prefs.getString(USID + media, null);
            if (usid != null) {
                bound.put(media, usid);
            }
        }
        return bound;
    }

    /** Whether an account is bound on the platform. */
    public static boolean a(Context context, SHARE_MEDIA media) {
        return prefs(context).contains(USID + media);
    }

    /** Binds the user's id on the platform. */
    public static void b(Context context, SHARE_MEDIA media, String usid) {
        prefs(context).edit().putString(USID + media, usid).apply();
    }

    /** Forgets the account bound on the platform. */
    public static void g(Context context, SHARE_MEDIA media) {
        prefs(context).edit().remove(USID + media).apply();
    }

    /** Signs the user out when the platform is the one they are signed in with. */
    public static void d(Context context, SHARE_MEDIA media) {
        if (i.c(context) && i.b(context) == media) {
            i.clear(context);
        }
    }
}
