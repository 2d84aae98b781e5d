/*
 * Brings a list of colours to one shared brightness while keeping each colour's alpha and the
 * ratios between its red, green and blue. getGammaFromColor measures brightness as the square root
 * of the weighted sum of the squared channels, each scaled to 0–1. harmonizeColors averages that
 * measure over the list. It then passes the average to getHarmonizedColorFromGamma, which scales
 * every channel of each colour by one factor.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorHarmonizer {

    /**
     * The three weights sum to 1.0, so white measures 1 and black measures 0.
     */
    private static final float PERCEIVED_RED = .30f;
    private static final float PERCEIVED_GREEN = .59f;
    private static final float PERCEIVED_BLUE = .11f;

    public static float getGammaFromColor(int color) {
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;

        float gamma = (float) Math.sqrt(
                Math.pow(red, 2) * PERCEIVED_RED +
                Math.pow(green, 2) * PERCEIVED_GREEN +
                Math.pow(blue, 2) * PERCEIVED_BLUE);
        return gamma;
    }

    public static int getHarmonizedColorFromGamma(int color, float gamma) {
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;

        // The factor is the target divided by the colour's own measure. For (128, 0, 0), the
        // measure is sqrt(0.502² × 0.30) ≈ 0.275, so a target of 0.55 gives b ≈ 2.0.
        float b = (float) Math.sqrt(Math.pow(gamma, 2)
                / (Math.pow(red, 2) * PERCEIVED_RED +
                Math.pow(green, 2) * PERCEIVED_GREEN +
                Math.pow(blue, 2) * PERCEIVED_BLUE));

        // The cast truncates toward zero. In the example above, 128 × 2.0004 gives 256, which the
        // checks below clamp to 255.
        red = (int)(Color.red(color) * b);
        green = (int)(Color.green(color) * b);
        blue = (int)(Color.blue(color) * b);

        if(red < 0) red = 0;
        if(red > 255) red = 255;
        if(green < 0) green = 0;
        if(green > 255) green = 255;
        if(blue < 0) blue = 0;
        if(blue > 255) blue = 255;
        return Color.argb(Color.alpha(color), (int)red, (int)green, (int)blue);
    }

    public static List<Integer> harmonizeColors(List<Integer> colors) {
        // The empty input list itself is returned rather than a new one, and returning here avoids
        // dividing by a size of zero.
        if(colors.isEmpty()) return colors;
        List<Integer> newColors = new ArrayList<>();

        float averageGamma = 0;
        for(int color : colors) {
            averageGamma += getGammaFromColor(color);
        }
        averageGamma /= colors.size();

        // The output keeps the input order, one colour for each input colour.
        for(int i = 0; i < colors.size(); i ++) {
            int color = getHarmonizedColorFromGamma(colors.get(i), averageGamma);
            newColors.add(color);
        }

        return newColors;
    }
}
