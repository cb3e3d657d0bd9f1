package com.lannorio.sdk.base.utils;

import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.base.entity.UserInfo;

import java.util.Map;

/**
 * The SDK's state shared by the platform, the receivers and the service.
 */
public class SystemCache {
    /** Init is done. */
    public static boolean ready = false;
    /** The game version whose update check is still due. */
    public static String pendingUpdate = null;
    /** The game's callbacks. */
    public static OASISPlatformInterface gameCallback = null;
    /** The signed-in user, handed to the game on a reload. */
    public static UserInfo reloadParams = null;
    /** The backend's config. */
    public static Map<String, String> configData = null;
}
