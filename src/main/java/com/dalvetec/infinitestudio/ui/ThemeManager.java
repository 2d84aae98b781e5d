package com.dalvetec.infinitestudio.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dalvetec.infinitestudio.color.ColorUtils;

/**
 * The interface colours and the UI scale. The chosen theme and scale are kept in the default
 * SharedPreferences, and init reads them back, so they survive a restart.
 */
public class ThemeManager {

	private static final String PREF_THEME_FOREGROUND = "PREF_THEME_FOREGROUND";
	private static final String PREF_THEME_BACKGROUND = "PREF_THEME_BACKGROUND";
	private static final String PREF_THEME_ICON = "PREF_THEME_ICON";
	private static final String PREF_THEME_ACCENT = "PREF_THEME_ACCENT";
	private static final String PREF_UI_SCALE = "PREF_UI_SCALE";

	/**
	 * Set when a setting changed that the open screens must be rebuilt for.
	 */
	public static boolean refresh = false;
	/**
	 * Multiplies the display density; the settings slider keeps it within 0.85..1.10.
	 */
	public static float uiScale = 1f;

	/**
	 * The current theme. Until init runs it is the light neutral theme.
	 */
	static Theme theme = getLightNeutralTheme();

	/**
	 * Four colours: panels (foreground), the area behind them (background), icons and text on
	 * the panels (icon), and selections (accent). Each getter derives its colour from these.
	 */
	public static class Theme {
		public int foregroundColor;
		public int backgroundColor;
		public int iconColor;
		public int accentColor;
	}

	private static Theme createTheme(int foreground, int background, int icon, int accent) {
		Theme theme = new Theme();
		theme.foregroundColor = foreground;
		theme.backgroundColor = background;
		theme.iconColor = icon;
		theme.accentColor = accent;
		return theme;
	}

	public static Theme getLightNeutralTheme() {
		return createTheme(0xFFFAFAFA, 0xFFDDDDDD, 0xFF505050, 0xFF2196F3);
	}

	public static Theme getDarkNeutralTheme() {
		return createTheme(0xFF333333, 0xFF1E1E1E, 0xFFE0E0E0, 0xFF2196F3);
	}

	/**
	 * Panels in the accent blue with white icons, amber selections.
	 */
	public static Theme getAccentTheme() {
		return createTheme(0xFF1E88E5, 0xFFE6E6E6, 0xFFFFFFFF, 0xFFFFC107);
	}

	/**
	 * Reads the saved theme and UI scale; the light neutral theme and a scale of 1 when none was
	 * saved.
	 */
	public static void init(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		Theme light = getLightNeutralTheme();
		theme = createTheme(
				prefs.getInt(PREF_THEME_FOREGROUND, light.foregroundColor),
				prefs.getInt(PREF_THEME_BACKGROUND, light.backgroundColor),
				prefs.getInt(PREF_THEME_ICON, light.iconColor),
				prefs.getInt(PREF_THEME_ACCENT, light.accentColor));
		uiScale = prefs.getFloat(PREF_UI_SCALE, 1f);
	}

	/**
	 * Makes a copy of the given theme current and saves it; screens pick it up when rebuilt.
	 */
	public static void setTheme(Activity activity, Theme newTheme) {
		theme = createTheme(newTheme.foregroundColor, newTheme.backgroundColor, newTheme.iconColor, newTheme.accentColor);
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
				.putInt(PREF_THEME_FOREGROUND, theme.foregroundColor)
				.putInt(PREF_THEME_BACKGROUND, theme.backgroundColor)
				.putInt(PREF_THEME_ICON, theme.iconColor)
				.putInt(PREF_THEME_ACCENT, theme.accentColor)
				.commit();
	}

	/**
	 * True when the given theme has the current theme's four colours.
	 */
	public static boolean isTheme(Theme other) {
		return other != null
				&& other.foregroundColor == theme.foregroundColor
				&& other.backgroundColor == theme.backgroundColor
				&& other.iconColor == theme.iconColor
				&& other.accentColor == theme.accentColor;
	}

	/**
	 * Saves the scale and applies it to the activity's display metrics: views and dimensions
	 * read afterwards are sized with the system density times the scale. The system density is
	 * the base, so repeated calls do not compound.
	 */
	public static void rescaleUI(Activity activity, float scale) {
		uiScale = scale;
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
				.putFloat(PREF_UI_SCALE, scale).commit();
		DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		metrics.density = system.density * scale;
		metrics.scaledDensity = system.scaledDensity * scale;
		metrics.densityDpi = Math.round(system.densityDpi * scale);
	}

	/**
	 * Dark when the panels are: icons and previews drawn on them are inverted.
	 */
	public static boolean isDark() {
		return perceivedBrightness(theme.foregroundColor) < 0.5f;
	}

	public static int getForegroundColor() {
		return theme.foregroundColor;
	}

	public static int getBackgroundColor() {
		return theme.backgroundColor;
	}

	public static int getIconColor() {
		return theme.iconColor;
	}

	public static int getHighlightColor() {
		return theme.accentColor;
	}

	/**
	 * The filled part of a slider.
	 */
	public static int getActiveColor() {
		return theme.accentColor;
	}

	/**
	 * Tracks and disabled cards: a quarter of the way from the panel colour to the icon colour.
	 */
	public static int getInactiveColor() {
		return ColorUtils.interpolate(theme.foregroundColor, theme.iconColor, 0.25f);
	}

	public static int getTopBarColor() {
		return theme.foregroundColor;
	}

	public static int getTopBarIconColor() {
		return theme.iconColor;
	}

	public static int getFABButtonColor() {
		return theme.accentColor;
	}

	/**
	 * White on a dark accent, near black on a light one.
	 */
	public static int getFABIconColor() {
		return perceivedBrightness(theme.accentColor) < 0.5f ? Color.WHITE : 0xFF212121;
	}

	/**
	 * 0..1, green weighing most: the blue 0xFF2196F3 gives 0.49, amber 0xFFFFC107 gives 0.75.
	 */
	private static float perceivedBrightness(int color) {
		return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
	}
}
