package com.umeng.socialize.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.h;

/**
 * Stand-in for the share SDK: the handler of one platform. A share service sends a share to the
 * platform only once the platform's handler has been added with e(). No platform is reached from
 * here: a share completes on this device (it is written to the SDK's log) and succeeds.
 */
public abstract class e {

    private static final String TAG = "UMSocial";

    /** The platform this handler shares to. */
    public abstract SHARE_MEDIA getPlatform();

    /** The request code a sign-in activity of this handler would answer under. */
    public int getRequestCode() {
        return 5600 + getPlatform().ordinal();
    }

    /** Adds this handler to the SDK, in place of any other handler of the same platform. */
    public void e() {
        SocializeConfig.shared().a(this);
    }

    /** Shares the text and media; returns the status, 200 for success. */
    public int share(Context context, String text, UMediaObject media) {
        h.log(TAG, "shared to " + getPlatform().b + ": " + text
                + (media == null ? "" : " " + media.toUrl()));
        return 200;
    }

    /**
     * Takes the result of a sign-in activity started for this handler. This stand-in starts none,
     * so a result is only logged.
     */
    public void a(int requestCode, int resultCode, Intent data) {
        h.log(TAG, getPlatform().b + " sign-in result " + requestCode + ": "
                + (resultCode == Activity.RESULT_OK ? "ok" : "cancelled"));
    }
}
