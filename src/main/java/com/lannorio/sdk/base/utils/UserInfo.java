/*
 * Holds one shared instance, created on the first getInstance call, that carries the user id and
 * the referrer. It is separate from the base.entity UserInfo held by SdkGlobal and SystemCache.
 */
package com.lannorio.sdk.base.utils;

/**
 * What the SDK knows of this install's user: the signed-in id and the install referrer.
 */
public class UserInfo {
    private static UserInfo instance;

    public String userId = "";
    private String referrer = "";

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
