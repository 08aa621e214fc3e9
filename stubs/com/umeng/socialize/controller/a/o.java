package com.umeng.socialize.controller.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.ac;
import com.umeng.socialize.bean.ad;
import com.umeng.socialize.bean.ae;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.bean.ai;
import com.umeng.socialize.bean.an;
import com.umeng.socialize.click.e;
import com.umeng.socialize.controller.CommentService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.i;
import com.umeng.socialize.utils.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK: the client of the entity a_4: its comments (c_3), the entity itself
 * (d), the accounts bound on this device (f) and the signed-in user (e). No server is reached:
 * accounts and sign-in are kept in the app's preferences (utils.j, utils.i), comments in memory.
 */
public class o {

    protected ah a_4;
    protected CommentService c_3;
    protected final Entity d = new Entity();
    protected final Accounts f = new Accounts();
    protected final User e = new User();

    public o(ah entity) {
        a_4 = entity;
        c_3 = new a(entity);
    }

    /** Whether the entity has been initialised. */
    protected boolean e(Context context) {
        return a_4.e;
    }

    /** Posts the texts, joined by new lines, to the account's platform through its handler. */
    public ac a(Context context, ad account, String... texts) {
        e handler = SocializeConfig.shared().handler(account.a);
        if (handler == null) {
            return new ac(-101);
        }
        return new ac(handler.share(context, TextUtils.join("\n", texts), null));
    }

    /** The accounts bound on this device and the one the user is signed in with. */
    public com.umeng.socialize.net.m c(Context context) throws SocializeException {
        Map<SHARE_MEDIA, String> bound = j.a(context);
        ai user = new ai();
        user.a = new ArrayList<ae>();
        for (Map.Entry<SHARE_MEDIA, String> account : bound.entrySet()) {
            user.a.add(new ae(account.getKey().toString(), account.getValue()));
        }
        if (i.c(context)) {
            SHARE_MEDIA login = i.b(context);
            user.c = new ae(String.valueOf(login), bound.get(login));
        }
        return new com.umeng.socialize.net.m(200, user);
    }

    /**
     * The user's friends on the platform matching the query. No platform is reached, so none are
     * known: the list is empty. Fails when no account is bound on the platform.
     */
    public com.umeng.socialize.net.p a(Context context, SHARE_MEDIA platform, String query)
            throws SocializeException {
        if (!j.a(context, platform)) {
            throw new SocializeException(-101, "no account bound on " + platform);
        }
        return new com.umeng.socialize.net.p(200, new ArrayList());
    }

    /** Binds the account. */
    public com.umeng.socialize.net.aa a(Context context, ad account) {
        j.b(context, account.a, account.b);
        return new com.umeng.socialize.net.aa(200, "ok");
    }

    /** The link the media can be reached at; with no server to upload it to, the media's own. */
    public String a(Context context, UMediaObject media, String key) {
        return media == null ? "" : media.toUrl();
    }

    /** The number of comments on the entity. */
    public int d(Context context) {
        return com.umeng.socialize.net.base.a.count(a_4.c);
    }

    /** The entity. */
    protected class Entity {

        /** Initialises the entity. */
        public void a(Context context, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            a_4.e = true;
            listener.a(200, a_4);
        }

        /** Sets the entity back to uninitialised. */
        public void b(Context context, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            a_4.e = false;
            listener.a(200, a_4);
        }

        /** Tells whether the entity is initialised: 200, or -104 when it is not. */
        public void c(Context context, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            listener.a(a_4.e ? 200 : -104, a_4);
        }
    }

    /** The accounts bound on this device. */
    protected class Accounts {

        /** Unbinds the account on the platform (signing the user out when signed in with it). */
        public void b(Context context, SHARE_MEDIA platform,
                SocializeListeners.SocializeClientListener listener) {
            listener.a();
            j.g(context, platform);
            j.d(context, platform);
            listener.a(200, a_4);
        }

        /** Unbinds every account and signs the user out. */
        public void e(Context context, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            for (SHARE_MEDIA platform : j.a(context).keySet()) {
                j.g(context, platform);
                j.d(context, platform);
            }
            listener.a(200, a_4);
        }

        /** Binds the account; -101 when its platform is not known. */
        public void a(Context context, ae account, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            SHARE_MEDIA platform = SHARE_MEDIA.a(account.b());
            if (platform == null) {
                listener.a(-101, a_4);
                return;
            }
            j.b(context, platform, account.f());
            listener.a(200, a_4);
        }
    }

    /** The signed-in user. */
    protected class User {

        /** Signs the user in with the platform; -101 when no account is bound on it. */
        public void a(Context context, SHARE_MEDIA platform,
                SocializeListeners.SocializeClientListener listener) {
            listener.a();
            if (!j.a(context, platform)) {
                listener.a(-101, a_4);
                return;
            }
            i.a(context, platform.toString());
            listener.a(200, a_4);
        }

        /** The user's name (under "name") and id on each bound platform (under its name). */
        public void a(Context context, SocializeListeners.UMDataListener listener) {
            Map<String, Object> data = new HashMap<String, Object>();
            for (Map.Entry<SHARE_MEDIA, String> account : j.a(context).entrySet()) {
                data.put(account.getKey().toString(), account.getValue());
            }
            String name = i.name(context);
            if (name != null) {
                data.put("name", name);
            }
            listener.a(200, data);
        }

        /** Records the user's profile. */
        public void a(Context context, an profile, SocializeListeners.SocializeClientListener listener) {
            listener.a();
            i.name(context, profile.a);
            listener.a(200, a_4);
        }

        /** The user's id on each of the platforms that has an account bound. */
        public void a(Context context, SHARE_MEDIA[] platforms, SocializeListeners.UMDataListener listener) {
            Map<SHARE_MEDIA, String> bound = j.a(context);
            Map<String, Object> data = new HashMap<String, Object>();
            for (SHARE_MEDIA platform : platforms) {
                if (bound.containsKey(platform)) {
                    data.put(platform.toString(), bound.get(platform));
                }
            }
            listener.a(200, data);
        }
    }
}
