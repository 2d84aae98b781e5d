/*
 * Reports whether the device has one system feature, asking the PackageManager only on the first
 * call and returning the cached static answer afterwards.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;
import android.content.pm.PackageManager;

public class ChromebookUtils {

    private static boolean firstCheck = true;
    private static boolean isChromebook = false;

    public static boolean isChromebook(Context context) {
        if(firstCheck) {
            firstCheck = false;
            PackageManager pm = context.getPackageManager();
            isChromebook = pm.hasSystemFeature("org.chromium.arc.device_management");
        }
        return isChromebook;
    }

}
