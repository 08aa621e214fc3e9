package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: the entity a share service works on, named by its descriptor.
 */
public class ah {

    /** The descriptor the service was asked for. */
    public String c;

    /** Whether the entity has been initialised, which the comment and account calls wait for. */
    public boolean e;

    public ah(String descriptor) {
        c = descriptor;
    }
}
