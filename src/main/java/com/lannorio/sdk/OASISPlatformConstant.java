/*
 * Holds the SDK's constants; Language picks the locale of its screens.
 */
package com.lannorio.sdk;

public class OASISPlatformConstant {
    /**
     * The languages of the SDK's screens.
     */
    public enum Language {
        EN
    }
}
