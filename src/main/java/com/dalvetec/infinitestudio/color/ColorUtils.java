/*
 * Static helpers that convert Android color ints between RGB, HSV, HSL and CMYK, blend colors
 * channel by channel, measure a luma-based contrast and build random colors. Channels are 0 to 255
 * as ints and 0 to 1 in float arrays, with hue in degrees.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

public class ColorUtils {

    public static float getHue(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    public static float getSaturation(int color) {
        return 0;
    }

    public static float getBrightness(int color) {
        // The plain mean of the three channels scaled to 0 to 1: white gives 1 and (255, 0, 0)
        // gives 1/3.
        return ((float) (Color.red(color) + Color.green(color) + Color.blue(color))) / 3f / 255f;
    }

    /**
     * Shifts hue, saturation and value by the given offsets; hue wraps while saturation and value
     * clamp to 0 to 1.
     */
    public static int transformColor(int color, float h, float s, float b) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] += h;
        // Wraps the hue into 0 to 360 before Color.HSVToColor.
        hsv[0] %= 360.0f;
        // Java's % keeps the sign of the dividend, so a hue of 10 shifted by -30 gives -20, which
        // becomes 340 here.
        if(hsv[0] < 0) {
            hsv[0] += 360.0f;
        }
        hsv[1] += s;
        if(hsv[1] > 1.0f) {
            hsv[1] = 1.0f;
        }
        if(hsv[1] < 0.0f) {
            hsv[1] = 0.0f;
        }
        hsv[2] += b;
        if(hsv[2] > 1.0f) {
            hsv[2] = 1.0f;
        }
        if(hsv[2] < 0.0f) {
            hsv[2] = 0.0f;
        }
        int c = Color.HSVToColor(hsv);
        return c;
    }

    /**
     * Pure red (255, 0, 0) gives k = 0 and cmyk (0, 1, 1, 0); pure black gives k = 1 and, with mk
     * forced to 1, zeros for c, m and y.
     */
    public static void colorToCMYK(int color, float[] cmyk){
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        // For pure black, k = 1, so mk is taken as 1 to keep the three divisions below defined.
        float k = 1f - Math.max(r, Math.max(g, b));
        float mk = k < 1f ? 1 - k : 1f;
        cmyk[0] = (1 - r - k) / mk;
        cmyk[1] = (1 - g - k) / mk;
        cmyk[2] = (1 - b - k) / mk;
        cmyk[3] = k;
    }

    public static int colorFromCMYK(float[] cmyk){
        float c = cmyk[0];
        float m = cmyk[1];
        float y = cmyk[2];
        float k = cmyk[3];

        // Each channel is (1 - ink) * 255 * (1 - k) truncated to int, so (0, 1, 1, 0) gives back
        // (255, 0, 0).
        int r = (int) ((1f - c) * 255f * (1f - k));
        int g = (int) ((1f - m) * 255f * (1f - k));
        int b = (int) ((1f - y) * 255f * (1f - k));

        return Color.rgb(r, g, b);
    }

    //Calculate Contrast
    static float calculateXyzLuma(int color) {
        // Green weighs most and blue least; dividing by 255 keeps the result in 0 to 1.
        float result = (0.2126f * Color.red(color)) + (0.7152f * Color.green(color)) + (0.0722f * Color.blue(color));
        return result / 255f;
    }

    //We can then determine the difference between two colours using the contrast formula:
    static float calculateContrast(int foreground, int background) {
        // The absolute luma difference, 0 to 1, so the order of the two colors does not matter;
        // black against white gives 1.
        float cont = Math.abs(calculateXyzLuma(foreground) - calculateXyzLuma(background));
        return cont;
    }

    static void RGBtoHSL(int r, int g, int b, float[] hsl){
        float h, s, l;

        float _r = (float)r/255.0f;
        float _g = (float)g/255.0f;
        float _b = (float)b/255.0f;
        float cmin = Math.min(Math.min(_r,_g), _b);
        float cmax = Math.max(Math.max(_r,_g), _b);

        l = (cmax + cmin) / 2.0f;
        // A gray has no chroma, so hue and saturation are 0 and only lightness is kept.
        if (cmax == cmin) {
            h = s = 0.0f;
        } else {
            float delta = (cmax - cmin);
            // cmax differs from cmin here, so lightness is strictly between 0 and 1 and the
            // divisor is positive.
            s = delta / (1.0f - Math.abs(2.0f * l - 1.0f));
            if (cmax == _r) {
                // Adding 6 before % 6 keeps the red sector non-negative when blue exceeds green.
                h = ((_g - _b) / delta + 6.0f) % 6.0f;
            } else if (cmax == _g) {
                h = (_b - _r) / delta + 2.0f;
            } else {
                h = (_r - _g) / delta + 4.0f;
            }
        }
        h *= 60.0f;
        h %= 360.0f;
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    static int HSLtoRGB(float[] hsl){
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];

        // For (0, 1, 0.5) chroma is 1, x is 0 and m is 0, so sector 0 yields (255, 0, 0).
        float chroma = (1.0f - Math.abs(2.0f * l - 1.0f)) * s;
        float x = chroma * (1.0f - Math.abs((h / 60.0f) % 2.0f - 1.0f));
        float m = l - 0.5f * chroma;

        int r = 0;
        int g = 0;
        int b = 0;
        // A hue of exactly 360 falls in sector 6, which shares the case for sector 5.
        switch ((int)h / 60) {
            case 0:
                r = Math.round (255.0f * (chroma + m));
                g = Math.round (255.0f * (x + m));
                b = Math.round (255.0f * (m));
                break;
            case 1:
                r = Math.round (255.0f * (x + m));
                g = Math.round (255.0f * (chroma + m));
                b = Math.round (255.0f * (m));
                break;
            case 2:
                r = Math.round (255.0f * (m));
                g = Math.round (255.0f * (chroma + m));
                b = Math.round (255.0f * (x + m));
                break;
            case 3:
                r = Math.round (255.0f * (m));
                g = Math.round (255.0f * (x + m));
                b = Math.round (255.0f * (chroma + m));
                break;
            case 4:
                r = Math.round (255.0f * (x + m));
                g = Math.round (255.0f * (m));
                b = Math.round (255.0f * (chroma + m));
                break;
            case 5:
            case 6:
                r = Math.round (255.0f * (chroma + m));
                g = Math.round (255.0f * (m));
                b = Math.round (255.0f * (x + m));
                break;
        }

        // Clamping keeps rounded values inside 0 to 255 before Color.rgb.
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return Color.rgb(r, g, b);
    }

    /**
     * Blends all four channels, alpha included; fraction 0 returns a and 1 returns b.
     */
    public static int interpolate(int a, int b, float fraction) {
        int outColor = Color.argb(
                interpolateChannel(Color.alpha(a), Color.alpha(b), fraction),
                interpolateChannel(Color.red(a), Color.red(b), fraction),
                interpolateChannel(Color.green(a), Color.green(b), fraction),
                interpolateChannel(Color.blue(a), Color.blue(b), fraction)
        );
        return outColor;
    }

    public static int interpolateChannel(int a, int b, float fraction) {
        // Truncates instead of rounding, so halfway from 0 to 255 gives 127.
        int interpColor = (int)(a + ((b - a) * fraction));
        return interpColor;
    }

    public static float[] getARGBArray(int color) {
        return new float[]{Color.alpha(color) / 255f, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
    }

    /**
     * Three values are read as RGB and four as ARGB, matching getARGBArray's order; any other
     * length returns -1, which as a color int is opaque white.
     */
    public static int getARGBInt(float[] array) {
        if(array.length == 3) {
            return Color.rgb(
                    (int) (array[0] * 255),
                    (int) (array[1] * 255),
                    (int) (array[2] * 255)
            );
        } else if(array.length == 4) {
            return Color.argb(
                    (int) (array[0] * 255),
                    (int) (array[1] * 255),
                    (int) (array[2] * 255),
                    (int) (array[3] * 255)
            );
        }
        return -1;
    }

    public static int getTransparentColor(int color, int alpha) {
        // Replaces only the alpha byte and keeps the RGB channels.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getOpaqueColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getRandomRGB() {
        // Each channel is (int)(Math.random() * 0xff), so values run from 0 to 254.
        return Color.argb(0xff, (int)(Math.random() * 0xff), (int)(Math.random() * 0xff), (int)(Math.random() * 0xff));
    }

    public static int getRandomARGB(){
        return Color.argb((int)(Math.random() * 0xff), (int)(Math.random() * 0xff), (int)(Math.random() * 0xff), (int)(Math.random() * 0xff));
    }
}
