/*
 * A 2D point carrying a color as four floats, alpha first, plus a scalar f by which points sort.
 */
package com.dalvetec.infinitestudio.color;

import com.dalvetec.infinitestudio.geometry.Point;

public class ColorPoint extends Point implements Comparable<ColorPoint> {

    public float[] color = new float[4];
    public float f;

    public ColorPoint() {
        super(0.0f, 0.0f);
    }

    public ColorPoint(float x, float y, float f, float[] color) {
        super(x, y);
        this.color = color;
        this.f = f;
    }

    public ColorPoint(float f, float[] color) {
        super(0.0f, 0.0f);
        this.color = color;
        this.f = f;
    }

    public String getVec4() {
        // color[0] is multiplied into the other three, so the string is a premultiplied vec4 with
        // alpha last.
        return "vec4(" + color[1] * color[0] + ", " + color[2] * color[0] + ", " + color[3] * color[0] + ", " + color[0] + ")";
    }

    @Override
    public int compareTo(ColorPoint other) {
        // f is scaled by a million before truncation, so values closer than one millionth compare
        // equal.
        return (int)(f * 1000000 - other.f * 1000000);
    }

}
