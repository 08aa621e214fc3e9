package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK: the user's profile, as far as it is kept here (the name shown).
 */
public class an {

    public String a;
}
