package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: a comment on an entity, with the time it was written.
 */
public class ak {

    public final String a;
    public final long b;

    public ak(String text) {
        a = text;
        b = System.currentTimeMillis();
    }
}
