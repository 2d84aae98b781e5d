/*
 * Holds a mirror axis as two canvas points and answers everything a Sym is asked for: stroke
 * matrices, the guide and its knobs on screen, knob hit testing, moving, copying and JSON. Knob
 * positions are derived on each call from the midpoint and the line's angle, so moving the points
 * moves the knobs with them. close expects its touch point in the same canvas coordinates as the
 * stored points.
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
 * Mirror guide: strokes are reflected across the line through (x, y) and (x2, y2), in canvas
 * coordinates. The knobs sit around the midpoint of the two points.
 */
public class SymLine extends Sym {
    /**
     * The two points only fix a direction and a point on the axis. The distance between them does
     * not affect the reflection; it only decides where the midpoint, and so the knobs, fall.
     */
    float x, y, x2, y2;

    public SymLine(float x, float y, float x2, float y2) {
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int getType() {
        return 1;
    }

    /**
     * The identity keeps the original stroke; the second matrix reflects it: turn the line onto the
     * horizontal through (x, y), flip y there, and turn back.
     */
    public List<Matrix> getMatrices() {
        List<Matrix> list = new ArrayList<>(2);
        list.add(new Matrix());
        // Example: for a vertical line, rotating by -90 about (x, y) lays it flat, the y flip
        // mirrors across it, and rotating back gives a left-right mirror about that vertical line.
        // The angle is converted to degrees because Matrix rotations take degrees.
        float degrees = (float) Math.toDegrees(Line.angle(x, y, x2, y2));
        Matrix mirror = new Matrix();
        mirror.setRotate(-degrees, x, y);
        mirror.postScale(1, -1, x, y);
        mirror.postRotate(degrees, x, y);
        list.add(mirror);
        return list;
    }

    public void draw(Canvas canvas) {
        // Both points go to screen space through the camera, so the drawn line follows zoom,
        // rotation and flip.
        float[] temp = new float[]{x, y, x2, y2};
        Camera.globalMatrix.mapPoints(temp);
        Camera.getMatrix().mapPoints(temp);
        Point center = new Point((temp[0] + temp[2]) / 2f, (temp[1] + temp[3]) / 2f);
        // The angle comes from the mapped points rather than from getAngle, so a rotated or
        // flipped camera still draws the line along its on-screen direction.
        float a = Line.angle(temp[0], temp[1], temp[2], temp[3]);

        // The line runs twice the screen height each way from the midpoint, past any screen edge.
        float reach = Camera.screen_h * 2;
        float sx = (float) (center.x - reach * Math.cos(a));
        float sy = (float) (center.y - reach * Math.sin(a));
        float ex = (float) (center.x + reach * Math.cos(a));
        float ey = (float) (center.y + reach * Math.sin(a));
        if (adjust) {
            canvas.drawLine(sx, sy, ex, ey, GuideLines.shadowPaint);
        }
        canvas.drawLine(sx, sy, ex, ey, GuideLines.paint);

        if (adjust) {
            drawControl(canvas, moveDrawable, center.x, center.y, touchCase == MOVE);

            Point pivotPoint = getRotateControl();
            // Knob points come back in canvas coordinates and need the same two camera mappings as
            // the line before they are drawn.
            pivotPoint.transform(Camera.globalMatrix);
            pivotPoint.transform(Camera.getMatrix());
            drawControl(canvas, rotateDrawable, pivotPoint.x, pivotPoint.y, touchCase == ROTATE);

            Point lock = getLockControl();
            lock.transform(Camera.globalMatrix);
            lock.transform(Camera.getMatrix());
            drawControl(canvas, lockDrawable, lock.x, lock.y, touchCase == LOCK);
        }
    }

    public void transform(Matrix m) {
        float[] array = new float[]{x, y, x2, y2};
        // Both points go through m, so a translation moves the axis, and a rotation also turns it.
        // SymRadial, by contrast, moves only its centre.
        m.mapPoints(array);
        x = array[0];
        y = array[1];
        x2 = array[2];
        y2 = array[3];
    }

    public int close(float x, float y) {
        float size = getTouchSize();
        Point center = getCenterPoint();
        // A locked guide exposes only the centre knob, which long-press uses to unlock.
        if (!adjust) {
            if (Line.length(x, y, center.x, center.y) < size) return MOVE;
            else return NONE;
        }
        Point rotate = getRotateControl();
        Point lock = getLockControl();
        // Same priority as the kaleidoscope: move, then rotate, then lock.
        if (Line.length(x, y, center.x, center.y) < size) return MOVE;
        else if (Line.length(x, y, rotate.x, rotate.y) < size) return ROTATE;
        else if (Line.length(x, y, lock.x, lock.y) < size) return LOCK;
        return NONE;
    }

    public Sym copy() {
        // Only the four coordinates are passed on; anything else the copy holds comes from its
        // construction.
        return new SymLine(x, y, x2, y2);
    }

    /**
     * "data" holds the two points as [x, y, x2, y2], the short form SymmetryAttributes.loadJSON
     * reads for a line.
     */
    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray data = new JSONArray();
        data.put(x);
        data.put(y);
        data.put(x2);
        data.put(y2);

        jsonObject.put("type", getType());
        jsonObject.put("data", data);

        return jsonObject;
    }

    public Point getRotateControl() {
        // The rotate knob sits 4 touch sizes out along the line, the lock knob 3 out across it.
        return Line.project(getCenterPoint(), getTouchSize() * 4f, Line.angle(x, y, x2, y2));
    }

    public Point getLockControl() {
        // Worked: with a touch size of 20 and a horizontal line, the rotate knob sits 80 along the
        // line from the midpoint, and the lock knob sits 60 away at right angles.
        return Line.project(getCenterPoint(), getTouchSize() * 3f, (float) (Line.angle(x, y, x2, y2) + Math.PI / 2));
    }

    @Override
    public Point getCenterPoint() {
        return new Point((x + x2) / 2f, (y + y2) / 2f);
    }

    @Override
    public float getAngle() {
        return (float) Math.toDegrees(Line.angle(x, y, x2, y2));
    }
}
