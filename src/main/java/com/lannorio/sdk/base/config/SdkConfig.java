/*
 * Reads SDK settings from the config map that HttpService.loadConfig stores in SystemCache.
 */
package com.lannorio.sdk.base.config;

import com.lannorio.sdk.base.utils.SystemCache;

public class SdkConfig {
    /**
     * This eager singleton keeps no state of its own; every read goes to SystemCache.
     */
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * The customer-service page of the backend's config, null before the config is loaded.
     */
    public String getCustomWebUrl() {
        return SystemCache.configData == null ? null : SystemCache.configData.get("custom_web_url");
    }
}
