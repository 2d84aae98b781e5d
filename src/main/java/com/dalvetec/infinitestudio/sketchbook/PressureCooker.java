package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Observes the range of pressure being applied and adjusts values accordingly, giving a tighter
 * 0 - 1 range.
 * The values are cached in shared preferences so that the next time you load, things feel normal.
 */
public class PressureCooker {

    private static final boolean PARTNER_HACK = false;

    // Define some values - hinting to their meaning
    // When we get a new value, we step it into the "current" values, and this is how much
    public static final float PRESSURE_UPDATE_DECAY = 0.1f;
    // How many updates do we capture before we save the change (on a first boot)
    public static final int PRESSURE_UPDATE_STEPS_FIRSTBOOT = 100;
    // How many updates we see before we save (subsequent boots)
    public static final int PRESSURE_UPDATE_STEPS_NORMAL = 10000;
    // When seeing this for the first time, what value should we use?
    private static final float DEF_PRESSURE_MIN = 0.0f;
    private static final float DEF_PRESSURE_MAX = 1.0f;
    // Property names
    private static final String PREF_PRESSURE_MIN = "pressure_min";
    private static final String PREF_PRESSURE_MAX = "pressure_max";
    private static final String PREF_PRESSURE_RECENT_MIN = "pressure_recent_min";
    private static final String PREF_PRESSURE_RECENT_MAX = "pressure_recent_max";
    private static final String PREF_FIRST_RUN = "first_run";

    // The pressure range currently used for normalizing
    private float mPressureMin = DEF_PRESSURE_MIN;
    private float mPressureMax = DEF_PRESSURE_MAX;

    // What we need to tap into the countdown logic for updates
    private int mPressureCountdownStart = PressureCooker.PRESSURE_UPDATE_STEPS_NORMAL;
    private int mPressureUpdateCountdown = mPressureCountdownStart;

    // Keep some records of recent events
    private float mPressureRecentMin = 1f;
    private float mPressureRecentMax = 0;

    // Stuff for storing to disk
    private Context mContext;
    private String root;

    public PressureCooker(Context context, String root){
        mContext = context;
        // The root prefix keeps each instance's keys separate in the shared default preferences.
        this.root = root + "_";
        loadStats();
    }

    /**
     * Load stored pressure values (written to SharedPrefs last time we ran)
     */
    public void loadStats(){
        // Load up previous values
        SharedPreferences mSharePrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPressureMin = mSharePrefs.getFloat(root + PREF_PRESSURE_MIN, DEF_PRESSURE_MIN);
        mPressureMax = mSharePrefs.getFloat(root + PREF_PRESSURE_MAX, DEF_PRESSURE_MAX);
        // The recent min starts at 1 and the recent max at 0, an inverted range, so the first
        // sample sets both.
        mPressureRecentMin = mSharePrefs.getFloat(root + PREF_PRESSURE_RECENT_MIN, 1f);
        mPressureRecentMax = mSharePrefs.getFloat(root + PREF_PRESSURE_RECENT_MAX, 0);
        // Only a true flag changes the countdown; with false, the countdown from the field
        // initializers stays.
        setFirstRun(mSharePrefs.getBoolean(root + PREF_FIRST_RUN, true));
    }

    /**
     * Commit the current pressure values to disk (Shared prefs for now)
     */
    public void saveStats(){
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefsEditor.putBoolean(root + PREF_FIRST_RUN, false);
        prefsEditor.putFloat(root + PREF_PRESSURE_MIN, mPressureMin);
        prefsEditor.putFloat(root + PREF_PRESSURE_MAX, mPressureMax);
        prefsEditor.putFloat(root + PREF_PRESSURE_RECENT_MIN, mPressureRecentMin);
        prefsEditor.putFloat(root + PREF_PRESSURE_RECENT_MAX, mPressureRecentMax);
        prefsEditor.commit();
    }

    /**
     * Take a pressure value, then based on previous values, adjust it to a high range (0 - 1)
     * @param pressureWeGotFromAndroid
     * @return The normalized value
     */
    public float getAdjustedPressure(float pressureWeGotFromAndroid){

        // Keep track of the pressure sensitivity 
        if (pressureWeGotFromAndroid < mPressureRecentMin){
            mPressureRecentMin = pressureWeGotFromAndroid;
        }
        if (pressureWeGotFromAndroid > mPressureRecentMax){
            mPressureRecentMax = pressureWeGotFromAndroid;
        }

        // We will step our system every mPressureCountdownStart updates
        if (--mPressureUpdateCountdown == 0){
            // Each step moves the range a tenth of the way toward what was seen recently, e.g. a
            // min of 0 and a recent min of 0.2 give 0.02.
            mPressureMin = (mPressureMin * (1 - PressureCooker.PRESSURE_UPDATE_DECAY)) + (mPressureRecentMin * PressureCooker.PRESSURE_UPDATE_DECAY);
            mPressureMax = (mPressureMax * (1 - PressureCooker.PRESSURE_UPDATE_DECAY)) + (mPressureRecentMax * PressureCooker.PRESSURE_UPDATE_DECAY);
            // After the 1st step, the 2nd and every subsequent capture will be for mPressureCountdownStart events
            if (mPressureCountdownStart < PRESSURE_UPDATE_STEPS_NORMAL){
                // The interval grows by half each step on first boot, 100, 150, 225 and so on, and
                // is capped at PRESSURE_UPDATE_STEPS_NORMAL so later steps keep the normal pace.
                mPressureCountdownStart = (int)(mPressureCountdownStart * 1.5f);
                if (mPressureCountdownStart > PRESSURE_UPDATE_STEPS_NORMAL){
                    mPressureCountdownStart = PRESSURE_UPDATE_STEPS_NORMAL;
                }
            }
            mPressureUpdateCountdown = mPressureCountdownStart;
            // Saving writes first_run as false, so after the first step later loads use the normal
            // interval.
            saveStats();
        }

        // The raw value is mapped through the range stepped toward the pressures seen, so it
        // stays in the same units as that range.
        // If mPressureMax equals mPressureMin this divides by zero, giving Infinity or NaN.
        // Infinity is then clamped, but NaN fails both checks and is returned as is.
        pressureWeGotFromAndroid = (pressureWeGotFromAndroid - mPressureMin) / (mPressureMax - mPressureMin);
        if (pressureWeGotFromAndroid < 0){
            pressureWeGotFromAndroid = 0;
        }
        if (pressureWeGotFromAndroid > 1){
            pressureWeGotFromAndroid = 1;
        }

        return pressureWeGotFromAndroid;
    }

    public void setFirstRun(boolean firstRun){
        if (firstRun){
            // Means that the recent captures and min/max will get stepped faster - allowing it to get baseline values
            mPressureCountdownStart = PRESSURE_UPDATE_STEPS_FIRSTBOOT;
            mPressureUpdateCountdown = mPressureCountdownStart;
        }
    }

    /**
     * This sets the range directly and leaves the recent min and max alone, so the next step
     * blends from these values.
     */
    public void setPressureRange(float minimum, float maximum) {
        mPressureMin = minimum;
        mPressureMax = maximum;
    }
}
