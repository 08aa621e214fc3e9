package com.umeng.socialize.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.click.e;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the share SDK: the handler of a platform that has an app of its own on the device
 * (H, shown as H.b), made with the context E. D is the SDK's config, where listeners of every
 * share are registered.
 */
public abstract class a extends e {

    public final Context E;
    public final SocializeConfig D = SocializeConfig.shared();
    public SHARE_MEDIA H;

    protected a(Context context, SHARE_MEDIA platform) {
        E = context;
        H = platform;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return H;
    }

    /** Whether the handler can share: it has been added to the SDK with e(). */
    public boolean f() {
        return D.handler(H) == this;
    }

    /** Shares what the entity's service holds to the platform. */
    public void a(SHARE_MEDIA platform, ah entity, SocializeListeners.SnsPostListener listener) {
        a_2.a(entity.c).a(E, platform, listener);
    }
}
