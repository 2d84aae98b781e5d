/*
 * Keeps a radial guide as a centre, a copy count and a sweep. From these it builds the rotation
 * matrices for strokes, the spokes drawn on screen, the move and lock knobs with their hit test,
 * and the JSON record. The spacing is always sweep / rCount and is recomputed wherever it is
 * needed rather than stored.
 */
package com.dalvetec.infinitestudio.sketchbook.symmetry;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radial guide: rCount rotated copies about (cx, cy), spaced sweep / rCount apart. sweep is in
 * radians; 2π spreads the copies round the whole circle, less fans them out over part of it. The
 * copies do not depend on any direction of the guide, so it has a move and a lock knob only.
 */
public class SymRadial extends Sym {
    float cx, cy, sweep;
    /**
     * rCount counts the copies including the original, so 1 yields the identity alone.
     */
    int rCount;

    public SymRadial(float cx, float cy, int rCount, float sweep) {
        this.cx = cx;
        this.cy = cy;
        this.rCount = rCount;
        this.sweep = sweep;
    }

    public int getType() {
        return 4;
    }

    /**
     * Copy i is turned by i spacings, so the first, the identity, is the original stroke.
     */
    public List<Matrix> getMatrices() {
        List<Matrix> list = new ArrayList<>(rCount);
        // Worked: sweep 2π and rCount 6 give a spacing of π/3, so the copies turn by 0, 60, 120,
        // 180, 240 and 300 degrees. With sweep π and rCount 4, the spacing is π/4 and the last
        // copy stops at 135 degrees, short of the full sweep.
        float angleSpacing = sweep / rCount;
        for (int i = 0; i < rCount; i++) {
            Matrix m = new Matrix();
            m.setRotate((float) Math.toDegrees(i * angleSpacing), cx, cy);
            list.add(m);
        }
        return list;
    }

    public void draw(Canvas canvas) {
        // The spacing is computed the same way as in getMatrices, so each spoke lines up with one
        // copy.
        float angleSpacing = sweep / rCount;
        // One spoke per copy. The centre and a point along each spoke go to screen space through
        // the camera, so the spokes follow zoom, rotation and flip.
        float reach = Camera.screen_h * 2;
        float[] center = new float[]{cx, cy};
        Camera.globalMatrix.mapPoints(center);
        Camera.getMatrix().mapPoints(center);
        for (int i = 0; i < rCount; i++) {
            // A point 1000 canvas units along the spoke is mapped only to find the spoke's
            // direction on screen. The spoke is then drawn from the mapped centre out to reach, so
            // its drawn length does not depend on that 1000.
            float[] spoke = new float[]{(float) (cx + 1000 * Math.cos(i * angleSpacing)), (float) (cy + 1000 * Math.sin(i * angleSpacing))};
            Camera.globalMatrix.mapPoints(spoke);
            Camera.getMatrix().mapPoints(spoke);
            float a = Line.angle(center[0], center[1], spoke[0], spoke[1]);
            float ex = (float) (center[0] + reach * Math.cos(a));
            float ey = (float) (center[1] + reach * Math.sin(a));
            if (adjust) {
                canvas.drawLine(center[0], center[1], ex, ey, GuideLines.shadowPaint);
            }
            canvas.drawLine(center[0], center[1], ex, ey, GuideLines.paint);
        }
        if (adjust) {
            drawControl(canvas, moveDrawable, center[0], center[1], touchCase == MOVE);

            Point lock = getLockControl();
            lock.transform(Camera.globalMatrix);
            lock.transform(Camera.getMatrix());
            drawControl(canvas, lockDrawable, lock.x, lock.y, touchCase == LOCK);
        }
    }

    /**
     * Only the centre moves; with no direction of its own the guide takes no rotation.
     */
    public void transform(Matrix m) {
        float[] array = new float[]{cx, cy};
        m.mapPoints(array);
        cx = array[0];
        cy = array[1];
    }

    public int close(float x, float y) {
        float size = getTouchSize();
        if (Line.length(x, y, cx, cy) < size) return MOVE;
        // A locked guide exposes only the centre knob, which long-press uses to unlock.
        if (!adjust) return NONE;
        Point lock = getLockControl();
        if (Line.length(x, y, lock.x, lock.y) < size) return LOCK;
        return NONE;
    }

    public Sym copy() {
        return new SymRadial(cx, cy, rCount, sweep);
    }

    /**
     * "data" holds the centre as [x, y]; the count and the sweep go under "r-count" and "sweep", as
     * SymmetryAttributes.loadJSON reads them for type 4.
     */
    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray center = new JSONArray();
        center.put(cx);
        center.put(cy);

        // The type is written as the literal 4, which matches getType.
        jsonObject.put("type", 4);
        jsonObject.put("data", center);
        jsonObject.put("r-count", rCount);
        jsonObject.put("sweep", sweep);

        return jsonObject;
    }

    /**
     * The lock knob's direction is fixed rather than tied to any angle of the guide, in line with
     * getAngle always returning 0 here.
     */
    public Point getLockControl() {
        // 3 touch sizes below the centre
        return Line.project(new Point(cx, cy), getTouchSize() * 3f, (float) (Math.PI / 2));
    }

    @Override
    public Point getCenterPoint() {
        return new Point(cx, cy);
    }

    @Override
    public float getAngle() {
        return 0;
    }
}
