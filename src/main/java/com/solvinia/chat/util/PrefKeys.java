/*
 * Holds string constants used as SharedPreferences file and key names, so writers and readers of
 * the same stored value use identical strings.
 */
package com.solvinia.chat.util;

//存贮到本机的键值对
public class PrefKeys {
	//坐地 键
    public static String parkPrefsName = "boji_park_shared_preference";
    //Market 首页数据响应时间及数据
    public static String marketHomeResTime = "service_market_home_res_time";
    public static String marketHomeResData = "service_market_home_res_data";
    //今日推荐 数据及时间
    public static String recommendResTime = "solvinia_today_recommend_res_time";
    public static String recommendResData = "solvinia_today_recommend_res_data";
    //市场搜索历史数据
    public static String marketSearchHistory = "market_search_history";
    //圈子通知键
    public static String circleNotificationKey = "circle_notification_key";
    
    //app 背景图url 与版本相关
    public static String appBgUrl = "app_bg_url";
    public static String appBgVersion = "app_bg_version";
    
    public static String parkNewestNoticeId = "park_local_newest_notice_id";
    
	/**
	 * Unlike the other keys, this one is final and cannot be reassigned at runtime.
	 */
	public static final String parkLocalCirclestId = "park_local_circlest_id";
}
