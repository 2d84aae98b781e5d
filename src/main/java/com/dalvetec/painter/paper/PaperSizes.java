/*
 * Holds page sizes and aspect ratios as two-entry int arrays, converts physical units to pixels,
 * keeps the last used canvas size in shared preferences, and builds the template picker dialog.
 * show() inflates the template layout into a CustomDialog. It hands each TemplateView one of four
 * sizes: the saved size, the screen size, a fixed pixel size, or a size that getSizeFromRatio
 * derives from a ratio and the screen's pixel count. All templates share one listener, which
 * closes the dialog before passing the clicked view on. saveLastTemplate and getLastTemplate read
 * and write Main.prefs, which must be set up before either runs.
 */
package com.dalvetec.painter.paper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.R;
import com.dalvetec.painter.ui.TemplateView;

public class PaperSizes {

    /**
     * In every array the first entry is never smaller than the second. Some hold pixel sizes that
     * show() passes straight to TemplateView. Others, such as PHOTO_3_4, US_LETTER and POSTCARD,
     * only carry a ratio and are scaled through getSizeFromRatio.
     */
    public static int[] DEFAULT = new int[] { 1280, 720 };
    public static int[] INTERNATIONAL_A4 = new int[] { 297, 210 };
    public static int[] US_LETTER = new int[] { 22, 17 };
    public static int[] PHOTO_3_4 = new int[] { 4, 3 };
    public static int[] PHOTO_4_6 = new int[] { 6, 4 };
    public static int[] PHOTO_5_7 = new int[] { 7, 5 };
    public static int[] PHOTO_8_10 = new int[] { 10, 8 };
    public static int[] WEB_800_600 = new int[] { 800, 600 };
    public static int[] WEB_1024_768 = new int[] { 1024, 768 };
    public static int[] WEB_1152_864 = new int[] { 1152, 864 };
    public static int[] WEB_1280_1024 = new int[] { 1280, 1024 };
    public static int[] WEB_1600_1200 = new int[] { 1600, 1200 };
    public static int[] FILM_HD_720P = new int[] { 1280, 720 };
    public static int[] FILM_HD_1080P = new int[] { 1920, 1080 };
    public static int[] FILM_2K = new int[] { 2048, 1556 };
    public static int[] INSTAGRAM = new int[] { 2160, 2160 };
    public static int[] BOOK_QUATRO = new int[] { 300, 240 };
    public static int[] BOOK_OCTAVO = new int[] { 230, 150 };
    public static int[] POSTCARD = new int[] { 11, 7 };

    /**
     * Keys under which saveLastTemplate stores the canvas size; getLastTemplate falls back to
     * DEFAULT_WIDTH and DEFAULT_HEIGHT when a key is absent.
     */
    private final static String PREF_LAST_WIDTH = "PREF_LAST_WIDTH";
    private final static String PREF_LAST_HEIGHT = "PREF_LAST_HEIGHT";
    private final static int DEFAULT_WIDTH = 1280;
    private final static int DEFAULT_HEIGHT = 720;

    /**
     * The cast truncates toward zero, so 150 dpi times 3.33 inches, about 499.5, is returned as
     * 499.
     */
    public static int getPixelsByDPI(float dpi, float value) {
        return (int) (dpi * value);
    }

    private static float MM_PER_INCH = 25.4f;

    /**
     * The 297 mm long side of INTERNATIONAL_A4 gives about 11.69 inches; passing that to
     * getPixelsByDPI turns it into pixels.
     */
    public static float getInchesFromMillimeters(float value) {
        return value / MM_PER_INCH;
    }

    /**
     * Stores the current Camera.w and Camera.h. commit() writes synchronously, so the values are
     * saved before show() next reads them through getLastTemplate.
     */
    public static void saveLastTemplate() {
        SharedPreferences.Editor editor = Main.prefs.edit();
        editor.putInt(PREF_LAST_WIDTH, Camera.w);
        editor.putInt(PREF_LAST_HEIGHT, Camera.h);
        editor.commit();
    }

    public static int[] getLastTemplate() {
        return new int[] { Main.prefs.getInt(PREF_LAST_WIDTH, DEFAULT_WIDTH),
                Main.prefs.getInt(PREF_LAST_HEIGHT, DEFAULT_HEIGHT) };
    }

    /**
     * Returns { short side, long side } whose product is about totalPixels and whose ratio matches
     * ratio[0]:ratio[1]. For { 4, 3 } and 1,200,000 pixels, heightPerWidth = 0.75 and height =
     * sqrt(1,200,000 * 0.75) ≈ 948.7, giving { 1264, 948 }. A zero ratio[0] or ratio[1] yields
     * Infinity or NaN before the int cast.
     */
    public static int[] getSizeFromRatio(int[] ratio, int totalPixels) {
        // Float division keeps fractional ratios; integer division of 3 by 4 would give 0.
        float heightPerWidth = (float) ratio[1] / ratio[0];
        // The second side s must satisfy (s / heightPerWidth) * s = totalPixels, so s is the
        // square root of totalPixels times heightPerWidth.
        float height = (float) (Math.sqrt(totalPixels) * Math.sqrt(heightPerWidth));
        // The first entry lines up with ratio[0] and the second with ratio[1]. Both casts
        // truncate, so the product of the two sides usually lands slightly under totalPixels.
        int[] result = new int[] { (int) (height / heightPerWidth), (int) height };
        return result;
    }

    /**
     * The dialog is shown before its content view is set. The caller's listener receives whichever
     * TemplateView the user tapped.
     */
    public static void show(Activity activity, View view, final View.OnClickListener listener) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();

        final View.OnClickListener sizeListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing first means the caller's listener runs with the picker already
                // closed.
                dialog.dismiss();
                listener.onClick(view);
            }
        };

        // The layout is inflated without a parent, so it gets its layout params only when setView
        // attaches it.
        View optionsTemplates = activity.getLayoutInflater().inflate(R.layout.options_templates,
                null);
        // Each TemplateView below gets a size, a flag that is true only for sizes from
        // getSizeFromRatio, its label TextView and sizeListener. Ratio templates use the screen's
        // pixel count: a 1920 by 1080 screen gives 2,073,600 pixels, and PHOTO_3_4 then becomes {
        // 1662, 1247 }.
        dialog.setView(optionsTemplates);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_1)).setWidthHeight(
                getLastTemplate(), false,
                (TextView) optionsTemplates.findViewById(R.id.template_1_size), sizeListener);

        ((TemplateView) optionsTemplates.findViewById(R.id.template_2)).setWidthHeight(
                new int[] { Camera.screen_w, Camera.screen_h }, false,
                (TextView) optionsTemplates.findViewById(R.id.template_2_size), sizeListener);

        //For pages that need a certain aspect ratio
        //get the available total pixels of the screen
        int available_pixels = ((int) (Camera.screen_w) * (int) (Camera.screen_h));

        ((TemplateView) optionsTemplates.findViewById(R.id.template_5)).setWidthHeight(
                getSizeFromRatio(PHOTO_3_4, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_5_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_6)).setWidthHeight(
                getSizeFromRatio(PHOTO_4_6, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_6_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_7)).setWidthHeight(
                getSizeFromRatio(PHOTO_5_7, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_7_size), sizeListener);

        ((TemplateView) optionsTemplates.findViewById(R.id.template_8)).setWidthHeight(
                INSTAGRAM, false,
                (TextView) optionsTemplates.findViewById(R.id.template_8_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_9)).setWidthHeight(
                FILM_HD_720P, false,
                (TextView) optionsTemplates.findViewById(R.id.template_9_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_10)).setWidthHeight(
                FILM_HD_1080P, false,
                (TextView) optionsTemplates.findViewById(R.id.template_10_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_11)).setWidthHeight(
                FILM_2K, false,
                (TextView) optionsTemplates.findViewById(R.id.template_11_size), sizeListener);

        ((TemplateView) optionsTemplates.findViewById(R.id.template_12)).setWidthHeight(
                getSizeFromRatio(INTERNATIONAL_A4, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_12_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_13)).setWidthHeight(
                getSizeFromRatio(US_LETTER, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_13_size), sizeListener);
        ((TemplateView) optionsTemplates.findViewById(R.id.template_14)).setWidthHeight(
                getSizeFromRatio(POSTCARD, available_pixels), true,
                (TextView) optionsTemplates.findViewById(R.id.template_14_size), sizeListener);
    }
}
