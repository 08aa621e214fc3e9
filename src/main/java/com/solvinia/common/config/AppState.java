/*
 * Holds process-wide static state for the current corporation and its installed apps, and resolves
 * an app's URL or case id by name from the appInfos map. reset nulls the objects and sets
 * selectedCorpId to -1. Until appInfos is set again, both lookups return empty strings.
 */
package com.solvinia.common.config;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.oa.approve.bean.AppInfo;
import com.solvinia.oa.approve.bean.InstalledAppsInfo;
import com.huhoochat.R;

import java.util.Map;

public class AppState {
    public static Corp currentCorp;
    public static long selectedCorpId;
    public static InstalledAppsInfo installedApps;
    public static Map<String, AppInfo> appInfos;
    
    public AppState() {
        // Creating an instance overwrites the static currentCorp with a fresh Corp whose id is 0.
        currentCorp = new Corp();
        currentCorp.setCorpId(0L);
    }
    
    public static void reset() {
        currentCorp = null;
        selectedCorpId = -1;
        installedApps = null;
        appInfos = null;
    }

    public static String getAppUrl( String appName ) {
        String url = "";
        // This one name takes its URL from a string resource rather than from appInfos, so it
        // resolves even when appInfos is null.
        if ( appName.equals("协同") ) {
            url = AppContextHolder.getContext().getString(R.string.joint_root_url);
        } else {
            if (appInfos != null) {
                AppInfo item = appInfos.get(appName);
                if(item != null) {
                    url = item.getAppUrl();
                }
            }
        }
        return url;
    }

    public static String getAppCaseId( String appName ) {
        String appCaseId = "";
        if (appInfos != null) {
            AppInfo item = appInfos.get(appName);
            if(item != null) {
                appCaseId = String.valueOf(item.getAppCaseId());
            }
        }
        return appCaseId;
    }
}
