package com.umeng.socialize.controller.listener;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ac;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.bean.ai;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share SDK: the callbacks of the share, comment and account calls. In each,
 * a() is called when the call starts and the other method with its outcome (200 for success).
 */
public class SocializeListeners {

    public interface SnsPostListener {
        void a();

        void a(SHARE_MEDIA platform, int status, ah entity);
    }

    public interface OnSnsPlatformClickListener {
        void a(Context context, ah entity, SnsPostListener listener);
    }

    public interface SocializeClientListener {
        void a();

        void a(int status, ah entity);
    }

    public interface MulStatusListener {
        void a();

        void a(ac result, int status, ah entity);
    }

    public interface FetchCommetsListener {
        void a();

        void a(int status, List comments, ah entity);
    }

    public interface FetchUserListener {
        void a();

        void a(int status, ai user);
    }

    public interface FetchFriendsListener {
        void a();

        void a(int status, List friends);
    }

    public interface UMDataListener {
        void a(int status, Map<String, Object> data);
    }

    /** Told the platform the user signed in with, or a status code when signing in failed. */
    public interface a {
        void a(SHARE_MEDIA platform, boolean success);

        void a(int status);
    }
}
