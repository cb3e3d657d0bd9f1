/*
 * Window settings for SDK screens: full screen, and a window that resizes when the soft keyboard
 * opens.
 */
package com.lannorio.sdk.base.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The window set-up that the SDK's screens share.
 */
public class ActivityInitializer {
    public void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
