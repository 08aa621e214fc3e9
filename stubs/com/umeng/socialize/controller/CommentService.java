package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ak;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the share SDK: the comments on an entity.
 */
public interface CommentService {

    /** Posts a comment on behalf of the user's accounts on the platforms. */
    void a(Context context, ak comment, SocializeListeners.MulStatusListener listener,
            SHARE_MEDIA... platforms);

    /** Fetches the comments written before the time (all of them for 0). */
    void a(Context context, SocializeListeners.FetchCommetsListener listener, long before);

    /** Opens the comments, after the user has signed in when signInFirst is true. */
    void a(Context context, boolean signInFirst);
}
