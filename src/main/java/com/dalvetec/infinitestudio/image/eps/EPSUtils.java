/*
 * Converts canvas y values to EPS y values, using Camera.h as the canvas height.
 */
package com.dalvetec.infinitestudio.image.eps;

import com.dalvetec.infinitestudio.sketchbook.Camera;

public class EPSUtils {

    /**
     * EPS puts its origin at the bottom left with y going up, while the canvas has y going down
     * from the top: a canvas y becomes its distance from the canvas bottom (Camera.h).
     */
    public static float flip(float y) {
        // With Camera.h 800, y 0 becomes 800 and y 800 becomes 0.
        return Camera.h - y;
    }
}
