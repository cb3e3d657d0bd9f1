/*
 * Static state that any SDK class can read or change; nothing here resets it, so the tests assign
 * the defaults back themselves.
 */
package com.lannorio.sdk.base.util;

import com.lannorio.sdk.base.entity.UserInfo;

public class SdkGlobal {
    /** The signed-in user; the web page is handed its token. */
    public static UserInfo userInfo = null;
    /** The role the game reported, as JSON, for the customer-service page. */
    public static String customerServiceExtend = "";
    public static boolean deviceBanned = false;
}
