package com.solvinia.oa.common;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.costcontrol.OaMemoryCache;

public class CommonUtils {

    /**
     * Refreshing resets AppState and drops the cost control lists.
     */
    public static void refresh() {
        AppState.reset();
        OaMemoryCache.clear();
    }

}
