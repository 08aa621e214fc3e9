package com.umeng.socialize.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.c;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the share SDK: the SMS handler. While common.c.n is true it opens the system's
 * message composer with the text.
 */
public class b extends e {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SMS;
    }

    @Override
    public int share(Context context, String text, UMediaObject media) {
        if (!c.n) {
            return super.share(context, text, media);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        return d.start(context, intent);
    }
}
