/*
 * Action strings for Intent broadcasts; a sender and a receiver refer to the same event only when
 * they use the same string. Every value shares one dotted prefix, and all but ACTION_PWP end with
 * their constant's name minus ACTION_, so the strings stay unique as long as the names do.
 */
package com.solvinia.oa.pwp.query;

/**
 * 注册的消息类型
 */
public class BroadcastActions {

    /**
     * These are compile-time constants, so Java copies each value into every class that reads it;
     * after changing one, rebuild all users, or senders and receivers will hold different strings.
     */
    public static final String ACTION_IM_GROUP_UPDATE = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GROUP_UPDATE";

    public static final String ACTION_IM_GROUP_DEL = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GROUP_DEL";

    /**
     * SHOW and DISMISS are two separate actions; an IntentFilter matches actions by exact string,
     * so a receiver must add each one it handles.
     */
    public static final String ACTION_PROGRESS_SHOW = "cn.solvinia.mobile.android.util.BroadcastTag.PROGRESS_SHOW";

    public static final String ACTION_PROGRESS_DISMISS = "cn.solvinia.mobile.android.util.BroadcastTag.PROGRESS_DISMISS";

    public static final String ACTION_NETWORK_DISABLE = "cn.solvinia.mobile.android.util.BroadcastTag.NETWORK_DISABLE";

    public static final String ACTION_CONN_CONFLICT = "cn.solvinia.mobile.android.util.BroadcastTag.CONN_CONFLICT";

    /**
     * Its value ends in PWP_ACTION rather than PWP, the only suffix that does not repeat the
     * constant name.
     */
    public static final String ACTION_PWP = "cn.solvinia.mobile.android.util.BroadcastTag.PWP_ACTION";

    public static final String ACTION_SCROLL_DOWN = "cn.solvinia.mobile.android.util.BroadcastTag.SCROLL_DOWN";

    public static final String ACTION_NOTI_REFLASH = "cn.solvinia.mobile.android.util.BroadcastTag.NOTI_REFLASH";

    public static final String ACTION_CHAT_CLOSE = "cn.solvinia.mobile.android.util.BroadcastTag.CHAT_CLOSE";

    /** 登陆 */
    public static final String ACTION_IM_LOGIN = "cn.solvinia.mobile.android.util.BroadcastTag.IM_LOGIN";

    /** 登陆成功 */
    public static final String ACTION_IM_LOGIN_SUCCESS = "cn.solvinia.mobile.android.util.BroadcastTag.IM_LOGIN_SUCCESS";

    /**
     * Differs from ACTION_IM_LOGIN_SUCCESS only by the extra LOGIN_ at the start of the suffix;
     * the two are separate broadcasts, and registering one does not deliver the other.
     */
    public static final String ACTION_LOGIN_IM_LOGIN_SUCCESS = "cn.solvinia.mobile.android.util.BroadcastTag.LOGIN_IM_LOGIN_SUCCESS";

    /** 登陆成功 */
    public static final String ACTION_OA_LOGIN_SUCCESS = "cn.solvinia.mobile.android.util.BroadcastTag.OA_LOGIN_SUCCESS";

    /** 登陆失败 */
    public static final String ACTION_IM_LOGIN_FAILURE = "cn.solvinia.mobile.android.util.BroadcastTag.IM_LOGIN_FAILURE";

    /**
     * Kept apart from ACTION_IM_LOGIN_FAILURE, so a receiver sees reconnect failures only if it
     * registers this action as well.
     */
    public static final String ACTION_IM_RECONNECT_FAILURE = "cn.solvinia.mobile.android.util.BroadcastTag.IM_RECONNECT_FAILURE";

    /** 登陆失败 */
    public static final String ACTION_OA_LOGIN_FAILURE = "cn.solvinia.mobile.android.util.BroadcastTag.OA_LOGIN_FAILURE";

    /** IM注销 */
    public static final String ACTION_IM_LOGOUT = "cn.solvinia.mobile.android.util.BroadcastTag.IM_LOGOUT";

    /** IM获取消息 */
    public static final String ACTION_IM_GET_MSG = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GET_MSG";

    /** 刷新 */
    public static final String ACTION_IM_REFLASH = "cn.solvinia.mobile.android.util.BroadcastTag.IM_REFLASH";

    public static final String ACTION_IM_GET_COUNT = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GET_COUNT";

    public static final String ACTION_IM_ROSTER = "cn.solvinia.mobile.android.util.BroadcastTag.IM_ROSTER";

    public static final String ACTION_IM_OPTION = "cn.solvinia.mobile.android.util.BroadcastTag.IM_OPTION";

    public static final String ACTION_IM_CLEARNOTI = "cn.solvinia.mobile.android.util.BroadcastTag.IM_CLEARNOTI";

    public static final String ACTION_IM_SHOWNOTI = "cn.solvinia.mobile.android.util.BroadcastTag.IM_SHOWNOTI";

    public static final String ACTION_IM_CLEARPOP = "cn.solvinia.mobile.android.util.BroadcastTag.IM_CLEARPOP";

    public static final String ACTION_IM_GET_ENT = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GET_ENT";

    /** 获取企业结构 */
    public static final String ACTION_IM_GET_ENT_STRUCT = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GET_ENT_STRUCT";

    /**
     * Each VCard action is a separate string, so one filter entry covers only one of them.
     */
    public static final String ACTION_IM_VCARD_TEMP = "cn.solvinia.mobile.android.util.BroadcastTag.IM_VCARD_TEMP";

    /** 获取个人VCard */
    public static final String ACTION_IM_VCARD_WORKER = "cn.solvinia.mobile.android.util.BroadcastTag.IM_VCARD_WORKER";

    public static final String ACTION_IM_VCARD_COMPANY = "cn.solvinia.mobile.android.util.BroadcastTag.IM_VCARD_COMPANY";

    /** 获取头像 */
    public static final String ACTION_IM_VCARD_AVATAR = "cn.solvinia.mobile.android.util.BroadcastTag.IM_VCARD_AVATAR";

    public static final String ACTION_IM_VCARD_BUSINESS = "cn.solvinia.mobile.android.util.BroadcastTag.IM_VCARD_BUSINESS";

    /** 获取群 */
    public static final String ACTION_IM_GROUP_GET = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GROUP_GET";

    /** 获取群信息 */
    public static final String ACTION_IM_GROUP_INFO = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GROUP_INFO";

    public static final String ACTION_IM_GROUP_MEMBER = "cn.solvinia.mobile.android.util.BroadcastTag.IM_GROUP_MEMBER";

}
