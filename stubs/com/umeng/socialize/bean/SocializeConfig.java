package com.umeng.socialize.bean;

import com.umeng.socialize.click.e;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the share SDK: its config, one for the whole app: the handler added for each
 * platform, and the listeners told the outcome of every share.
 */
public class SocializeConfig {

    private static final SocializeConfig SHARED = new SocializeConfig();

    private final Map<SHARE_MEDIA, e> handlers = new LinkedHashMap<SHARE_MEDIA, e>();
    private final Set<SocializeListeners.SnsPostListener> listeners =
            new LinkedHashSet<SocializeListeners.SnsPostListener>();

    public static SocializeConfig shared() {
        return SHARED;
    }

    /** Removes every handler and listener, so that each platform has to be added again. */
    public synchronized void o() {
        handlers.clear();
        listeners.clear();
    }

    /** The handler answering to the request code; null when none does. */
    public synchronized e a(int requestCode) {
        for (e handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    /** Adds the handler, in place of any other handler of its platform. */
    public synchronized void a(e handler) {
        handlers.put(handler.getPlatform(), handler);
    }

    /** The handler added for the platform; null when none is. */
    public synchronized e handler(SHARE_MEDIA platform) {
        return handlers.get(platform);
    }

    /** Whether the user's accounts fetched from the service are written to the ones kept here. */
    public boolean j() {
        return true;
    }

    /** Registers a listener to be told the outcome of every share. */
    public synchronized void b(SocializeListeners.SnsPostListener listener) {
        listeners.add(listener);
    }

    public synchronized List<SocializeListeners.SnsPostListener> listeners() {
        return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
    }
}
