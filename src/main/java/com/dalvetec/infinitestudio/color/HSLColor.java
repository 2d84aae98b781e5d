/*
 * fromRGB writes hue, saturation and lightness into the caller's array. toRGB rebuilds an opaque
 * colour by calling hueToChannel once per channel, with the hue moved a third of the circle ahead
 * for red and a third back for blue.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

/**
 * Conversions between RGB colors and hue, saturation and lightness. Every component is a fraction
 * from 0 to 1, hue included: 0.5 is cyan, and 1 wraps round to red like 0. Unlike ColorUtils'
 * RGBtoHSL, which gives hue in degrees.
 */
public class HSLColor {

    /**
     * Fills hsl with the hue, saturation and lightness of color; alpha is ignored. Grays get hue
     * and saturation 0.
     */
    public static void fromRGB(int color, float[] hsl) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));

        float h = 0, s = 0;
        float l = (max + min) / 2f;
        if (max != min) {
            float d = max - min;
            // The spread is measured against how far lightness is from black or white.
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            // Each sixth of the hue circle lies between a primary and a secondary; 6 moves a
            // negative red sector up to just below 1.
            if (max == r) {
                // Ties go to red first: magenta (1, 0, 1) gives (0 - 1) / 1 + 6 = 5, so hue 5/6.
                h = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                h = (b - r) / d + 2f;
            } else {
                h = (r - g) / d + 4f;
            }
            h /= 6f;
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    public static int toRGB(float[] hsl) {
        return toRGB(hsl[0], hsl[1], hsl[2]);
    }

    /**
     * An opaque color from hue, saturation and lightness. The hue wraps, so 1 and 0 both give red.
     */
    public static int toRGB(float h, float s, float l) {
        // Keeps only the fraction: 1.25 becomes 0.25 and -0.25 becomes 0.75.
        h = h - (float) Math.floor(h);
        float r, g, b;
        if (s == 0) {
            r = g = b = l;
        } else {
            // q is the largest channel and p the smallest; lightness 0.5 with full saturation
            // gives 1 and 0.
            float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
            float p = 2f * l - q;
            r = hueToChannel(p, q, h + 1f / 3f);
            g = hueToChannel(p, q, h);
            b = hueToChannel(p, q, h - 1f / 3f);
        }
        // Clamped because float rounding can push a channel just past 0 or 255.
        return Color.rgb(Math.max(0, Math.min(255, Math.round(r * 255f))),
                Math.max(0, Math.min(255, Math.round(g * 255f))),
                Math.max(0, Math.min(255, Math.round(b * 255f))));
    }

    private static float hueToChannel(float p, float q, float t) {
        // One wrap in either direction is enough, because t arrives at most a third outside 0 to
        // 1.
        if (t < 0) t += 1f;
        if (t > 1) t -= 1f;
        // The channel rises from p to q over the first sixth, holds q until one half, falls back
        // to p by two thirds and stays there; red at s 1 and l 0.5 gives channels 1, 0 and 0.
        if (t < 1f / 6f) return p + (q - p) * 6f * t;
        if (t < 1f / 2f) return q;
        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6f;
        return p;
    }
}
