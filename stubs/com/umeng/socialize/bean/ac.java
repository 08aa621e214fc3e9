package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: the outcome of a post, as a status code (200 for success).
 */
public class ac {

    private final int status;

    public ac(int status) {
        this.status = status;
    }

    public int a() {
        return status;
    }
}
