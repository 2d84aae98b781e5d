/*
 * Keeps a single focal point and constrains strokes to straight lines radiating from it. A press
 * near the point, or any press while set is true, grabs the point for dragging. Any other press
 * records the direction from the point to the touch, and snap then projects every later stroke
 * point onto that line. close is static, so all instances share one point, and each construction
 * resets it to the canvas point under the screen centre.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class FocalGuide extends Guide {

    static Point close;
    int type = MOVE;
    protected static final int NONE = 0;
    protected static final int MOVE = 1;

    public FocalGuide() {
        // The screen centre is mapped through the reverse camera matrix into canvas coordinates.
        close = new Point( Camera.screen_w / 2, Camera.screen_h / 2);
        close.transform(Camera.getReverseMatrix());
    }

    @Override
    public boolean onDown(float x, float y) {
        // A pending set request grabs the point wherever the press lands; otherwise the press must
        // fall within TOUCH_SIZE/zoom of the point.
        adjust = null;
        move = false;
        type = NONE;

        //adjust
        if (set || UsefulMethods.dist(x, y, close.x, close.y) < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            setting = true;
            adjust = close;
            downX = x;
            downY = y;
            type = MOVE;
        }

        //snapping
        if (adjust == null) {
            snapping = true;
        }
        // Stores the angle from the focal point to the press, in degrees, for snap to read back.
        setStartDistance(new Point(x, y));
        return adjust != null;
    }

    @Override
    public boolean onMove(float x, float y) {
        if (adjust != null) {
            if (adjust == close) {
                // The point stays put until the finger moves past TOUCH_SIZE/zoom, so a tap does
                // not shift it.
                if (!move && UsefulMethods.dist(x, y, downX, downY) > GuideLines.TOUCH_SIZE / Camera.getZoom()) {
                    move = true;
                }
                if (move) {
                    close.x = x;
                    close.y = y;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onUp() {
        snapping = false;
        // Clearing set here makes a set request last for one press only.
        set = false;
        setting = false;
        if (adjust != null) {
            adjust = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The handle is hidden while set is pending and no press is in progress.
        if (set && !setting) return;

        Point p = new Point(close.x, close.y);
        p.transform(Camera.getMatrix());
        drawControl(canvas, moveDrawable, p.x, p.y, 0, adjust == close);
    }

    @Override
    public boolean snap(Point point) {
        if (snapping) {
            // The stored angle is converted back to radians, and the line is extended a million
            // units so that it spans the canvas.
            Point p2 = new Point(close.x + (float) Math.cos(Math.toRadians(startDistance)) * 1000000f,
                    close.y + (float) Math.sin(Math.toRadians(startDistance)) * 1000000f);
            Line l = new Line(close, p2);
            FocalGuide.closestPoint(l, point);
            double theta = (float) (l.getAngle() + (Math.PI/2));
            Point p3 = new Point((float)(point.x + 1000000*Math.cos(theta)), (float)(point.y + 1000000*Math.sin(theta)));
            Line l2 = new Line(point.x, point.y, p3.x, p3.y);
            // The point moves to the foot of its perpendicular on the line. Example: focal (0,0),
            // angle 0° and point (50,7) give (50,0).
            Point intersection = l.intersectsAt(l2);
            if (intersection != null) {
                float x = intersection.x - point.x;
                float y = intersection.y - point.y;
                point.x += x;
                point.y += y;
            }
            return true;
        }
        return false;
    }

    // Distance from the point to the line
    public static float closestPoint(Line l, Point p) {
        float x1 = l.x1;
        float y1 = l.y1;
        float x2 = l.x2;
        float y2 = l.y2;
        float x3 = p.x;
        float y3 = p.y;

        float px = x2-x1;
        float py = y2-y1;
        float dx = x3 - x1;
        float dy = y3 - y1;
        float dAP = (float) (Math.pow(dx, 2) + Math.pow(dy, 2));
        float dAB = (float) (Math.pow(px, 2) + Math.pow(py, 2));

        return (float) Math.sqrt(dAP - Math.pow(px * dx + py * dy, 2) / dAB);
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // load reads back the same x1 and y1 keys.
        jsonObject.put("x1", close.x);
        jsonObject.put("y1", close.y);
        return jsonObject;
    }

    public void setStartDistance(Point p) {
        startDistance = (float)Math.toDegrees(new Line(close, p).getAngle());
    }

    @Override
    public void load(JSONObject jsonObject) throws JSONException {
        close.x = (float) jsonObject.getDouble("x1");
        close.y = (float) jsonObject.getDouble("y1");
    }

    @Override
    public void transform(Matrix matrix) {
        close.transform(matrix);
    }

    @Override
    public void drawHint(Canvas canvas, float x, float y) {
        // No hint is drawn while a set request is pending.
        if (set) return;

        // The hint is drawn in screen coordinates, 1000 pixels either side of the focal point,
        // along the direction to the cursor.
        float cx = close.x;
        float cy = close.y;
        Point center = new Point(cx, cy);
        center.transform(Camera.getMatrix());
        Point p = new Point(x, y);
        float angle = new Line(center, p).getAngle();
        Point l1 = new Point((float)(center.x - 1000*Math.cos(angle)),
                (float)(center.y - 1000*Math.sin(angle)));
        Point l2 = new Point((float)(center.x + 1000*Math.cos(angle)),
                (float)(center.y + 1000*Math.sin(angle)));
        canvas.drawLine(l1.x, l1.y, l2.x, l2.y, cursorStroke);
    }
}
