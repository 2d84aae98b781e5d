/*
 * Static float helpers for geometry: a distance that defers to Line.dist, and a proportional
 * rescale.
 */
package com.dalvetec.infinitestudio.utils;

import com.dalvetec.infinitestudio.geometry.Line;

public class UsefulMethods {

    /**
     * Euclidean distance between (x1, y1) and (x2, y2), the same as Line.dist.
     */
    public static float dist(float x1, float y1, float x2, float y2) {
        return Line.dist(x1, y1, x2, y2);
    }

    /**
     * Rescales value by the change of a reference length, keeping the ratio value / ref: a value
     * of 10 against a reference going from 20 to 30 becomes 15.
     */
    public static float getAdjustedValue(float oldRef, float newRef, float value) {
        // Multiplies before dividing; an oldRef of 0 gives an infinite or NaN result under float
        // rules rather than an exception.
        return value * newRef / oldRef;
    }
}
