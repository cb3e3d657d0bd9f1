/*
 * The window modes NotchFitHelper.fit knows.
 */
package com.lannorio.sdk.base.notchfit.args;

public enum NotchScreenType {
    /** The screen lays out into the cutout area, without a status bar. */
    FULL_SCREEN
}
