/*
 * Resource-id lookup by reflection, plus logging wrappers.
 */
package com.lannorio.sdk.base.util;

import android.util.Log;

public class BaseUtils {
    /**
     * The id of a resource in the R class of the given package, 0 when there is none.
     */
    public static int getIdentifier(String packageName, String type, String name) {
        try {
            // For example, getResourceId("string", "oasisgames_sdk_menu") reads the static field
            // oasisgames_sdk_menu of com.lannorio.sdk.activity.R$string. Any failure returns 0,
            // which Android never uses as a resource id.
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The id of a resource of the SDK.
     */
    public static int getResourceId(String type, String name) {
        return getIdentifier("com.lannorio.sdk.activity", type, name);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
