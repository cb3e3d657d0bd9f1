/*
 * Sums up a cutout as the single side with the largest safe inset.
 */
package com.lannorio.sdk.base.notchfit.args;

import android.view.DisplayCutout;

/**
 * The window's display cutout: where it is and how deep.
 */
public class NotchProperty {
    public enum CutOutLocation {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final CutOutLocation cutOutLocation;
    private final int notchHeight;

    public NotchProperty(DisplayCutout cutout) {
        // The array order LEFT, TOP, RIGHT, BOTTOM must match the enum's order, because the
        // winning index is used as the ordinal. A null cutout gives all zeros and so no notch.
        int[] insets = cutout == null ? new int[4] : new int[]{cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()};
        int side = -1;
        for (int i = 0; i < insets.length; i++) {
            // Strict greater-than keeps the first side on a tie. Left 80 and top 80 give LEFT; {0,
            // 96, 0, 0} gives TOP with depth 96.
            if (insets[i] > 0 && (side < 0 || insets[i] > insets[side])) {
                side = i;
            }
        }
        cutOutLocation = side < 0 ? null : CutOutLocation.values()[side];
        notchHeight = side < 0 ? 0 : insets[side];
    }

    public boolean isNotch() {
        return cutOutLocation != null;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public CutOutLocation getCutOutLocation() {
        return cutOutLocation;
    }
}
