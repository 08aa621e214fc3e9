package com.umeng.socialize.bean;

import java.util.List;

/**
 * Stand-in for the share SDK: the user's accounts, and the one they are signed in with (null
 * when none).
 */
public class ai {

    public List<ae> a;
    public ae c;
}
