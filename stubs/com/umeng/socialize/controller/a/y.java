package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.click.e;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.l;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the share SDK: the share service of the entity a_4.
 */
public class y implements UMSocialService {

    static String h = "UMSocialService";

    final ah a_4;
    private final b client;
    private String text;
    private UMediaObject media;

    public y(ah entity) {
        a_4 = entity;
        client = new b(entity);
    }

    @Override
    public void a(String text) {
        this.text = text;
    }

    @Override
    public SocializeConfig a() {
        return SocializeConfig.shared();
    }

    @Override
    public void a(UMediaObject media) {
        this.media = media;
    }

    @Override
    public void a(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        Set<SocializeListeners.SnsPostListener> told = new LinkedHashSet<SocializeListeners.SnsPostListener>();
        if (listener != null) {
            told.add(listener);
        }
        told.addAll(a().listeners());
        for (SocializeListeners.SnsPostListener each : told) {
            each.a();
        }
        e handler = a().handler(platform);
        int status = handler == null ? -101 : handler.share(context, text, media);
        if (status != 200) {
            l.a(context, platform, status);
        }
        for (SocializeListeners.SnsPostListener each : told) {
            each.a(platform, status, a_4);
        }
    }

    @Override
    public void d(Context context, SocializeListeners.SocializeClientListener listener) {
        client.a(context, listener);
    }
}
