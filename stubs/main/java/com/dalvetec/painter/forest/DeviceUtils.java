package com.dalvetec.painter.forest;

import android.app.Application;

/**
 * Stand-in for the device-analytics hook started once per process by App: it starts nothing.
 */
public class DeviceUtils {

    public static void start(Application application) {
    }
}
