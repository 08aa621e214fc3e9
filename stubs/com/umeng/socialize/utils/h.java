package com.umeng.socialize.utils;

import android.util.Log;

/**
 * Stand-in for the share SDK: its log, written only while a is true.
 */
public class h {

    public static boolean a;

    public static void log(String tag, String message) {
        if (a) {
            Log.d(tag, message);
        }
    }
}
