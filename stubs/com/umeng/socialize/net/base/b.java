package com.umeng.socialize.net.base;

/**
 * Stand-in for the share SDK: the answer to a request: its status n (200 for success) and
 * message m.
 */
public class b {

    public int n;
    public String m;

    public b(int status, String message) {
        n = status;
        m = message;
    }
}
