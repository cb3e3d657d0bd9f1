/*
 * Holds the app's custom permission name as a compile-time string constant, which other code can
 * refer to instead of retyping it.
 */
package com.zenderia.mbeen.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenderia.mbeen.android.permission.C2D_MESSAGE";
    }
}
