/*
 * Checks that a theme and UI scale set through ThemeManager are stored and read back by init in a
 * later activity. Between the two inits, the static theme and uiScale are reset to their defaults
 * by hand. This imitates a fresh process, so the values asserted at the end can only have come
 * from what setTheme and rescaleUI stored.
 */
package com.dalvetec.infinitestudio.ui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void chosenThemeAndScaleSurviveARestart() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeManager.init(settings);
        // With nothing stored yet, init leaves the light neutral theme in place.
        assertTrue(ThemeManager.isTheme(ThemeManager.getLightNeutralTheme()));

        // As ActivitySettings does: a theme button, then the UI scale slider.
        ThemeManager.setTheme(settings, ThemeManager.getDarkNeutralTheme());
        ThemeManager.rescaleUI(settings, 1.05f);
        settings.finish();

        // A new process starts with the class's own defaults; the next activity's init reads
        // the same preferences.
        ThemeManager.theme = ThemeManager.getLightNeutralTheme();
        ThemeManager.uiScale = 1f;
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeManager.init(next);

        assertTrue(ThemeManager.isTheme(ThemeManager.getDarkNeutralTheme()));
        assertFalse(ThemeManager.isTheme(ThemeManager.getLightNeutralTheme()));
        assertEquals(ThemeManager.getDarkNeutralTheme().foregroundColor, ThemeManager.getForegroundColor());
        assertTrue(ThemeManager.isDark());
        // The restored scale must be the 1.05 set above, not the 1 just assigned, within 0.0001.
        assertEquals(1.05f, ThemeManager.uiScale, 0.0001f);
    }
}
