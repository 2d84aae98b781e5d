package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's entry point (crash reporting and analytics): starts nothing and sends
 * nothing.
 */
public class Fabric {

    /**
     * with starts none of the kits it is given, unlike Fabric, which initializes each one.
     */
    public static void with(Context context, Kit... kits) {
    }
}
