package com.umeng.socialize.common;

import android.content.Context;

/**
 * Stand-in for the share SDK: finds the app's resources by name.
 */
public class ResContainer {

    public enum ResType {
        STRING("string");

        private final String type;

        ResType(String type) {
            this.type = type;
        }
    }

    /** The id of the app's resource of the given type and name; 0 when there is none. */
    public static int a(Context context, ResType type, String name) {
        return context.getResources().getIdentifier(name, type.type, context.getPackageName());
    }
}
