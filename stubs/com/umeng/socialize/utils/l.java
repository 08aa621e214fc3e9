package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share SDK: reports failed calls to the log, and finds the user's id on the
 * platforms a post goes to.
 */
public class l {

    private static final String TAG = "UMSocial";

    /** Logs a call that ended with a status other than 200. */
    public static void a(Context context, SHARE_MEDIA platform, int status) {
        h.log(TAG, "call to " + (platform == null ? "the service" : platform.b) + " failed: " + status);
    }

    /**
     * The given platforms that the user holds an account on, each with the user's id: the one in
     * usids when it has one, else the bound one.
     */
    public static ad[] a(Context context, Map usids, SHARE_MEDIA... platforms) {
        Map<SHARE_MEDIA, String> bound = j.a(context);
        List<ad> accounts = new ArrayList<ad>();
        for (SHARE_MEDIA platform : platforms) {
            Object usid = usids.containsKey(platform) ? usids.get(platform) : bound.get(platform);
            if (usid != null) {
                accounts.add(new ad(platform, usid.toString()));
            }
        }
        return accounts.toArray(new ad[accounts.size()]);
    }
}
