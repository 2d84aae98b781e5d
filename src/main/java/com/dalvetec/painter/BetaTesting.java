/*
 * Reads beta-testing switches from the default shared preferences and pushes them into PainterLib.
 * init first turns the beta flag off, and only when isTestVersion is set does it apply the stored
 * PBO and segment-preview choices.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BetaTesting {

    public static boolean isTestVersion = true;

    public final static String PREF_BETA_TESTING = "PREF_BETA_TESTING";
    public final static String PREF_BETA_USE_PBOS = "PREF_BETA_USE_PBOS";
    public final static String PREF_BETA_SEGMENT_PREVIEW = "PREF_BETA_SEGMENT_PREVIEW";

    public static boolean testAdjustments;

    public static void init(Activity activity) {
        // Cleared before the isTestVersion check, so a non-test build always leaves with beta
        // testing off.
        PainterLib.setBetaTesting(false);
        if(!isTestVersion) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean testing = prefs.getBoolean(PREF_BETA_TESTING, false);
        // Defaults for when testing is off: PBOs on, and the library's current preview style,
        // which is written back unchanged.
        boolean pbos = true;
        int segmentPreview = PainterLib.getPreviewSegmentsStyle();
        if(testing) {
            pbos = prefs.getBoolean(PREF_BETA_USE_PBOS, true);
            segmentPreview = prefs.getInt(PREF_BETA_SEGMENT_PREVIEW, segmentPreview);
        }
        PainterLib.setUsesPBOs(pbos);
        PainterLib.setBetaTesting(testing);
        PainterLib.setPreviewSegmentsStyle(segmentPreview);
    }
}
