/*
 * Callback that receives the cutout once window insets arrive.
 */
package com.lannorio.sdk.base.notchfit.listener;

import com.lannorio.sdk.base.notchfit.args.NotchProperty;

public interface OnNotchReadyListener {
    void onNotchReady(NotchProperty notchProperty);
}
