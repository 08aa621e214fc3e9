package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the share SDK: the share service of one entity (got from a_2.a). It holds the text
 * and media to share; a share goes to the handler added for the platform in the config.
 */
public interface UMSocialService {

    /** Sets the text to share. */
    void a(String text);

    /** The SDK's config. */
    SocializeConfig a();

    /** Sets the media to share along with the text. */
    void a(UMediaObject media);

    /**
     * Shares the text and media to the platform. The listener, and every listener registered in
     * the config, is told a() first, then the status: 200 for success, -101 when no handler of
     * the platform has been added.
     */
    void a(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    /** Initialises the entity, which the comment and account calls wait for. */
    void d(Context context, SocializeListeners.SocializeClientListener listener);
}
