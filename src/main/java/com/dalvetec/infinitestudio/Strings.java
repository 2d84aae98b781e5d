/*
 * Gives the app central access to string resources and decides their locale. init stores the
 * Resources and records the device locale once. It then switches to an empty-language locale when
 * the force-English preference is set, and otherwise back to the recorded locale. init must run
 * before get, as Main does at the start of onCreate.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dalvetec.infinitestudio.settings.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Use this class to access strings to insure full support of multiple languages.
 */
public class Strings {

    private static final boolean DEBUG = false;

    private static Resources res;
    private static Locale prevLocale;
    private static Locale locale;

    private static List<String> corrected = new ArrayList<String>();

    public static boolean isEnglish;
    public static boolean forceEnglish;

    public static String get(int resId) {
        // res is null until init has run.
        return res.getString(resId);
    }

    public static void init(Context context) {
        res = context.getResources();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        forceEnglish = prefs.getBoolean(Preferences.PREF_FORCE_ENGLISH, false);

        Configuration config = res.getConfiguration();
        // The device locale is recorded only on the first init, so a later init after a forced
        // switch does not record the forced locale as the original.
        if (prevLocale == null) {
            prevLocale = config.locale;
            String locale = res.getString(R.string.locale);
            // isEnglish is true only when the locale string resource is exactly "en".
            isEnglish = (locale.compareTo("en") == 0) ? true : false;
        }

        // An empty-language Locale replaces the device locale when English is forced, and a later
        // init with the preference off restores prevLocale.
        Locale newLocale = forceEnglish ? new Locale("") : prevLocale;
        changeLocale(newLocale);
    }

    public static boolean isEnglish() {
        return isEnglish || forceEnglish;
    }

    public static void changeLocale(Locale newLocale) {
        locale = newLocale;
        // Changes both the JVM default locale and the Resources configuration, and the new
        // Configuration carries only the locale.
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

}
