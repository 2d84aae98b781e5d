/*
 * Holds the string keys under which settings are stored in the default shared preferences, and is
 * itself a preference screen activity with no behavior of its own. Other classes read and write
 * values through these constants, as ColorPickerSetup does with the color picker type.
 */
package com.dalvetec.infinitestudio.settings;

import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
	
	/**
	 * The stored key is the string value, not the constant's name, and this one differs from its
	 * name; changing any value here makes previously saved settings unreachable under the new key.
	 */
	public static final String PREF_FORCE_ENGLISH = "PREF_FORCE_ENGLISH_2";
	public static final String PREF_EMAIL_DEV = "PREF_EMAIL_DEV";
	public static final String PREF_TRANSLATIONS = "PREF_TRANSLATIONS";
	public static final String PREF_RATE_APP = "PREF_RATE_APP";
	public static final String PREF_VISIT_DEV = "PREF_VISIT_DEV";
	public static final String PREF_SHOW_CHANGES = "PREF_SHOW_CHANGES";
	public static final String PREF_SHOW_COMING = "PREF_SHOW_COMING";
	public static final String PREF_ROTATE_CANVAS = "PREF_ROTATE_CANVAS";
	public static final String PREF_FINGER_MODE = "PREF_FINGER_MODE";
	public static final String PREF_PEN_MODE = "PREF_PEN_MODE";
	public static final String PREF_VOLUME_MODE = "PREF_VOLUME_MODE";
	public static final String PREF_LONGPRESS_MODE = "PREF_LONGPRESS_MODE";
	public static final String PREF_DOUBLE_TAP_MODE = "PREF_DOUBLE_TAP_MODE";
	public static final String PREF_USED_STYLUS = "PREF_USED_STYLUS";
	public static final String PREF_STYLUS_BUTTON_2_MODE = "PREF_STYLUS_BUTTON_2_MODE";
	public static final String PREF_STYLUS_BUTTON_1_MODE = "PREF_STYLUS_BUTTON_1_MODE";
	public static final String PREF_WACOM_EXPRESS_KEYS_MODE = "PREF_WACOM_EXPRESS_KEYS_MODE";
	public static final String PREF_VIBRATE_ON = "PREF_VIBRATE_ON";
	public static final String PREF_PRESSURE_CURVE = "PREF_PRESSURE_CURVE";
	public static final String PREF_DOUBLE_TAP_ZOOM = "PREF_DOUBLE_TAP_ZOOM";
	public static final String PREF_HIDE_BOTTOM_BUTTONS = "PREF_HIDE_BOTTOM_BUTTONS";
	public static final String PREF_DOCK_OPEN = "PREF_DOCK_OPEN";
	public static final String PREF_DOCK_ASKED = "PREF_DOCK_ASKED";
	/**
	 * Written by ColorPickerSetup as an int from 0 to 5 selecting one of its six picker styles.
	 */
	public static final String PREF_COLOR_PICKER_TYPE = "PREF_COLOR_PICKER_TYPE";
	public static final String PREF_COLOR_PICKER_SETUP = "PREF_COLOR_PICKER_SETUP";
}
