package com.umeng.socialize.net.base;

import com.umeng.socialize.bean.ak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share SDK: the client of the comment requests. No server is reached: the
 * comments are kept in memory for each entity, for as long as the app runs.
 */
public class a {

    private static final Map<String, List<ak>> COMMENTS = new HashMap<String, List<ak>>();

    /** Posts the comment on the request's entity. */
    public b a(com.umeng.socialize.net.a request) {
        if (request.comment == null) {
            return new b(-102, "no comment");
        }
        synchronized (COMMENTS) {
            List<ak> comments = COMMENTS.get(request.entity.c);
            if (comments == null) {
                comments = new ArrayList<ak>();
                COMMENTS.put(request.entity.c, comments);
            }
            comments.add(request.comment);
        }
        return new b(200, "ok");
    }

    /**
     * Fetches the comments on the request's entity written before its time (all of them for a
     * time of 0 or less), newest first.
     */
    public b a(com.umeng.socialize.net.b request) {
        List<ak> found = new ArrayList<ak>();
        synchronized (COMMENTS) {
            List<ak> comments = COMMENTS.get(request.entity.c);
            if (comments != null) {
                for (int k = comments.size() - 1; k >= 0; k--) {
                    ak comment = comments.get(k);
                    if (request.before <= 0 || comment.b < request.before) {
                        found.add(comment);
                    }
                }
            }
        }
        return new com.umeng.socialize.net.c(200, "ok", found);
    }

    /** The number of comments on the entity. */
    public static int count(String descriptor) {
        synchronized (COMMENTS) {
            List<ak> comments = COMMENTS.get(descriptor);
            return comments == null ? 0 : comments.size();
        }
    }
}
