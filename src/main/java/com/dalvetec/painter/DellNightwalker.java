/*
 * Detects one specific device by its build codename and logs first-launch, trial-expired and
 * purchase events for it as Crashlytics Answers custom events.
 */
package com.dalvetec.painter;

import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class DellNightwalker {

    public static boolean isDevice() {
        String device = Build.DEVICE;
        // Exact, case-sensitive match on Build.DEVICE; any other device returns false.
        return device.compareTo("nami_cheets") == 0;
    }

    public static void logFirstLaunch() {
        Answers.getInstance().logCustom(new CustomEvent("Dell Nightwalker - First Launch"));
    }

    public static void logTrialExpired() {
        Answers.getInstance().logCustom(new CustomEvent("Dell Nightwalker - Trial Expired"));
    }

    public static void logPurchase() {
        Answers.getInstance().logCustom(new CustomEvent("Dell Nightwalker - Purchase"));
    }

}
