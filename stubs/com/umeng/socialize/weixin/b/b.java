package com.umeng.socialize.weixin.b;

/**
 * Stand-in for the share SDK: what is shared to a WeChat chat; the same parts as for the circle of
 * friends.
 */
public class b extends a {
}
