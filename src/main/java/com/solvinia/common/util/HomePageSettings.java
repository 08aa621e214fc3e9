package com.solvinia.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Home page settings kept in SharedPreferences: when the announcements were last refreshed, and
 * the order the user gave the app tiles of each corp.
 */
public class HomePageSettings {

	private static final String PREFS_NAME = "home_page_settings";
	private static final String KEY_REFRESH_TIME = "refresh_time";
	private static final String KEY_APP_ORDER = "app_order_";

	private final SharedPreferences prefs;

	public HomePageSettings(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Millis of the last refresh, 0 if never. */
	public long getRefreshTime() {
		return prefs.getLong(KEY_REFRESH_TIME, 0);
	}

	public void setRefreshTime(long time) {
		prefs.edit().putLong(KEY_REFRESH_TIME, time).commit();
	}

	/** appOrder is the app ids in display order joined by ',', e.g. "3,1,2". */
	public void saveAppOrder(String corpName, String appOrder) {
		prefs.edit().putString(KEY_APP_ORDER + corpName, appOrder).commit();
	}

	/**
	 * A new list with apps in the order saved for corpName. Each item's id is read with its
	 * getAppId() method. Apps not in the saved order follow in their given order; with no saved
	 * order the list is returned as it is.
	 */
	public <T> List<T> sortByAppOrder(String corpName, List<T> apps) {
		String order = prefs.getString(KEY_APP_ORDER + corpName, null);
		if (order == null || order.length() == 0 || apps == null) {
			return apps;
		}
		List<String> ids = Arrays.asList(order.split(","));
		List<T> sorted = new ArrayList<T>();
		List<T> rest = new ArrayList<T>();
		for (String id : ids) {
			for (T app : apps) {
				if (id.equals(appId(app))) {
					sorted.add(app);
				}
			}
		}
		for (T app : apps) {
			if (!ids.contains(appId(app))) {
				rest.add(app);
			}
		}
		sorted.addAll(rest);
		return sorted;
	}

	private static String appId(Object app) {
		try {
			Method getAppId = app.getClass().getMethod("getAppId");
			return String.valueOf(getAppId.invoke(app));
		} catch (Exception e) {
			throw new IllegalArgumentException("no getAppId() on " + app.getClass().getName(), e);
		}
	}
}
