package com.umeng.socialize.common;

/**
 * Stand-in for the share SDK: its switches. While n is true a share by SMS or email opens the
 * system's message or mail composer with the text; otherwise it completes here like the others.
 */
public class c {

    public static boolean n;
}
