/*
 * The empty case of Sym: each method gives the do-nothing answer for its kind. That means an
 * identity-only matrix list, NONE from close, an angle of 0, and drawing and moving that change
 * nothing, so it can stand wherever a Sym is expected.
 */
package com.dalvetec.infinitestudio.sketchbook.symmetry;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * No symmetry: strokes are kept as drawn. There is nothing to draw, grab or save, so getJSON stays
 * the base's null.
 */
public class SymNone extends Sym {

    public int getType() {
        return 0;
    }

    public Sym copy() {
        return new SymNone();
    }

    public void draw(Canvas canvas) {
    }

    /**
     * Only the identity, so the original stroke is the one copy.
     */
    public List<Matrix> getMatrices() {
        List<Matrix> list = new ArrayList<>(1);
        list.add(new Matrix());
        return list;
    }

    public void transform(Matrix m) {
    }

    public int close(float x, float y) {
        return NONE;
    }

    @Override
    public Point getCenterPoint() {
        // With no guide, there is no point of its own, so the centre is taken from the middle of
        // Camera.w by Camera.h.
        return new Point(Camera.w / 2f, Camera.h / 2f);
    }

    @Override
    public float getAngle() {
        return 0;
    }
}
