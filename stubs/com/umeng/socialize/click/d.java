package com.umeng.socialize.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.c;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the share SDK: the email handler. While common.c.n is true it opens the system's
 * mail composer with the text.
 */
public class d extends e {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.EMAIL;
    }

    @Override
    public int share(Context context, String text, UMediaObject media) {
        if (!c.n) {
            return super.share(context, text, media);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return start(context, intent);
    }

    /** Starts the composer: 200 when it opened, -102 when no app can compose. */
    static int start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return 200;
        } catch (ActivityNotFoundException e) {
            return -102;
        }
    }
}
