package com.solvinia.oa.common;

import com.solvinia.common.config.AppState;

public class CommonUtils {

    /**
     * Refreshing consists only of resetting AppState.
     */
    public static void refresh() {
        AppState.reset();
    }

}
