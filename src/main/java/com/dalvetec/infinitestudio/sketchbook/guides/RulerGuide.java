/*
 * Provides a straight-edge drawing guide made of two end points, which are stored untransformed
 * and mapped through the camera matrix only when drawn. A touch near either end point drags that
 * point. Any other touch starts snapping: onDown records the touch's offset from the ruler line
 * through setStartDistance, and snap then shifts each later point so the stroke follows the
 * parallel line at that offset. draw renders two long edges on either side of the line plus
 * circular handles in screen space, and draws nothing while snapping. The end points are static
 * fields, so every RulerGuide shares them and each constructor call resets them.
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

public class RulerGuide extends Guide{

    /**
     * Static, so these two points belong to the class rather than to an instance; the constructor,
     * onMove, transform and load all write the same pair.
     */
    static Point startPoint;
    static Point endPoint;

    /**
     * Compared by reference with adjust in onMove; onDown never assigns either of them to adjust.
     */
    static Point move;
    static Point rotate;

    /**
     * Offset from the foot of the perpendicular on the ruler line to the touch-down point,
     * captured by setStartDistance and re-added by snap. A vertical ruler sets only X and a
     * horizontal one only Y, so the other keeps its earlier value.
     */
    private float startDistanceX;
    private float startDistanceY;

    /**
     * Places the ruler horizontally across the middle half of the screen; for a 1000x800 screen it
     * runs from (250, 400) to (750, 400).
     */
    public RulerGuide(){
        startPoint = new Point(Camera.screen_w/4, Camera.screen_h/2);
        endPoint = new Point(Camera.screen_w * 3/4, Camera.screen_h/2);

        move = new Point();
        rotate = new Point();
    }

    @Override
    public boolean onDown(float x, float y){
        adjust = null;
        // The grab radius is TOUCH_SIZE divided by zoom, so it shrinks in these coordinates as
        // zoom grows. The start point is tested first and wins when both ends are in range.
        if(UsefulMethods.dist(x, y, startPoint.x, startPoint.y) < GuideLines.TOUCH_SIZE / Camera.getZoom()){
            adjust = startPoint;
        }
        else if(UsefulMethods.dist(x, y, endPoint.x, endPoint.y) < GuideLines.TOUCH_SIZE / Camera.getZoom()){
            adjust = endPoint;
        }

        // touching away from both end points snaps to the ruler
        if(adjust == null){
            snapping = true;
        }

        // Captured on every touch, including handle grabs, so snap uses offsets from the latest
        // touch-down.
        setStartDistance(new Point(x, y));

        downX = x;
        downY = y;

        // True means the touch became a handle drag; false means snapping mode was entered
        // instead.
        return adjust != null;
    }

    @Override
    public boolean onMove(float x, float y){
        if(adjust != null){
            // Deltas are measured from the previous event, not the first touch, because
            // downX/downY are advanced after each move below.
            float deltaX = x - downX;
            float deltaY = y - downY;

            if(adjust == startPoint) {
                startPoint.x += deltaX;
                startPoint.y += deltaY;
            } else if(adjust == endPoint) {
                endPoint.x += deltaX;
                endPoint.y += deltaY;
            } else if(adjust == move){

            } else if(adjust == rotate){

            }

            downX = x;
            downY = y;
            return true;
        }
        return false;
    }

    @Override
    public boolean onUp(){
        // Every release ends snapping; true is returned only if a handle was being dragged, and
        // that handle is released.
        snapping = false;
        if(adjust != null){
            adjust = null;
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if(snapping) return;

        // getA/getB return copies, so transforming them into screen space leaves the stored end
        // points untouched.
        Point p0 = getA();
        Point p2 = getB();
        p0.transform(Camera.getMatrix());
        p2.transform(Camera.getMatrix());

        // two parallel edges on either side of the ruler line, plus end point handles
        Line main = new Line(p0, p2);
        float mainAngle = main.getAngle();
        float perpAngle = (float) (mainAngle + Math.PI * .5f);
        Point center = main.getCenter();
        // Both the edge offset and the handle size scale with zoom: at zoom 1 each edge sits 200
        // px from the line's centre and each handle has radius 100.
        float handleSize = 100 * Camera.getZoom() * 2f;
        Point near1 = Line.project(center, handleSize, perpAngle);
        // Each edge extends 10000 px both ways from its offset point, making it 20000 px long.
        Point far1 = Line.project(near1, 10000, mainAngle);
        Point far2 = Line.project(near1, 10000, (float) (mainAngle + Math.PI));
        Point near2 = Line.project(center, handleSize, (float) (perpAngle + Math.PI));
        Point far3 = Line.project(near2, 10000, mainAngle);
        Point far4 = Line.project(near2, 10000, (float) (mainAngle + Math.PI));
        // Shadow paint is drawn first so the main paint stays on top of it.
        canvas.drawLine(far1.x, far1.y, far2.x, far2.y, GuideLines.shadowPaint);
        canvas.drawLine(far1.x, far1.y, far2.x, far2.y, GuideLines.paint);
        canvas.drawLine(far3.x, far3.y, far4.x, far4.y, GuideLines.shadowPaint);
        canvas.drawLine(far3.x, far3.y, far4.x, far4.y, GuideLines.paint);
        canvas.drawCircle(p0.x, p0.y, handleSize / 2, GuideLines.shadowPaint);
        canvas.drawCircle(p0.x, p0.y, handleSize / 2, GuideLines.paint);
        canvas.drawCircle(p2.x, p2.y, handleSize / 2, GuideLines.shadowPaint);
        canvas.drawCircle(p2.x, p2.y, handleSize / 2, GuideLines.paint);
    }

    @Override
    public boolean snap(Point point) {
        // Moves the point onto the line parallel to the ruler at the offset captured in onDown.
        // Example: vertical ruler at x = 100, touch down at x = 130, so startDistanceX = 30; a
        // later point at x = 150 gets 100 - 150 + 30 = -20 added and lands at x = 130.
        if(snapping){
            if(startPoint.x == endPoint.x){
                float distance = startPoint.x - point.x;
                point.x += distance + startDistanceX;
            }
            else if(startPoint.y == endPoint.y){
                float distance = startPoint.y - point.y;
                point.y += distance + startDistanceY;
            }
            else {
                // For a slanted ruler, a long perpendicular through the point is intersected with
                // the ruler line, and the point moves to that foot plus the stored offset. If
                // intersectsAt returns null the point is left as it is, but true is still
                // returned.
                Line line = new Line(startPoint, endPoint);
                float closestPoint = closestPoint(line, point);
                float angle = line.getAngle();

                Point end = line.intersectsAt(new Line((float) (point.x), (float) (point.y), (float) ((double) point.x + 1000000 * Math.cos((float) (angle + Math.PI / 2))), (float) ((double) point.y + 1000000 * Math.sin((float) (angle + Math.PI / 2)))));
                if (end != null) {
                    float x = end.x - point.x + startDistanceX;
                    float y = end.y - point.y + startDistanceY;
                    point.x += x;
                    point.y += y;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Despite its name, returns the perpendicular distance from the point to the infinite line
     * through the two ends, computed as sqrt(|AP|² − (AP·AB)²/|AB|²). Example: line (0,0)-(10,0)
     * and point (3,4) give 25 − 900/100 = 16, so the result is 4. A zero-length line gives 0/0 and
     * yields NaN.
     */
    public static float closestPoint(Line line, Point point) {
        float x1 = line.x1;
        float y1 = line.y1;
        float x2 = line.x2;
        float y2 = line.y2;

        float x = point.x;
        float y = point.y;

        float A = x - x1; // position of point rel one end of line
        float B = y - y1;
        float C = x2 - x1; // vector along line
        float D = y2 - y1;

//        square of distance between end points
        float lengthSqd = (float) (Math.pow(C, 2) + Math.pow(D, 2));
        float dist_start_sqd = (float) (Math.pow(A, 2) + Math.pow(B, 2));
        double numerator = Math.pow(A * C + B * D, 2);
        return (float) Math.sqrt(dist_start_sqd - (numerator / lengthSqd));
    }

    /**
     * Stores the point minus its foot on the ruler line, which is the offset snap re-adds.
     * Example: a horizontal ruler at y = 400 and a touch at y = 370 give startDistanceY = -(400 -
     * 370) = -30.
     */
    public void setStartDistance(Point point){
        if(startPoint.x == endPoint.x){
            float distance = startPoint.x - point.x;
            startDistanceX = distance;
            startDistanceX *= -1;
        }
        else if(startPoint.y == endPoint.y){
            float distance = startPoint.y - point.y;
            startDistanceY = distance;
            startDistanceY *= -1;
        }
        else {
            Line line = new Line(startPoint, endPoint);
            float closestPoint = closestPoint(line, point);
            float angle = line.getAngle();

            // A short perpendicular from the point is intersected with the ruler line to find the
            // foot. Negating foot minus point then gives the offset from the foot to the point.
            Point end = line.intersectsAt(new Line((float) (point.x), (float) (point.y), (float) ((double) point.x + 10 * Math.cos((float) (angle + Math.PI / 2))), (float) ((double) point.y + 10 * Math.sin((float) (angle + Math.PI / 2)))));
            startDistanceX = end.x - point.x;
            startDistanceY = end.y - point.y;
            startDistanceX *= -1;
            startDistanceY *= -1;
        }
    }

    private Point getA(){
        return new Point(startPoint.x, startPoint.y);
    }

    private Point getB(){
        return new Point(endPoint.x, endPoint.y);
    }

    @Override
    public void transform(Matrix matrix){
        startPoint.transform(matrix);
        endPoint.transform(matrix);
    }

    @Override
    public void drawHint(Canvas canvas, float x, float y) {
        Point A = startPoint;
        Point B = endPoint;
        Line main = new Line(A, B);
        float mainAngle = main.getAngle();
        Point left = new Point(-10000, 0);
        Point right = new Point(10000, 0);
        left.transform(Camera.getMatrix());
        right.transform(Camera.getMatrix());
        Line mainLine = new Line(left, right);
        float x_axisAngle = mainLine.getAngle();
        Point far1 = new Point((float) ((double) x - 1000 * Math.cos(mainAngle + x_axisAngle)), (float) ((double) y - 1000 * Math.sin(mainAngle + x_axisAngle)));
        Point far2 = new Point((float) ((double) x + 1000 * Math.cos(mainAngle + x_axisAngle)), (float) ((double) y + 1000 * Math.sin(mainAngle + x_axisAngle)));
        canvas.drawLine(far1.x, far1.y, far2.x, far2.y, cursorStroke);
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("x1", startPoint.x);
        jsonObject.put("y1", startPoint.y);
        jsonObject.put("x2", endPoint.x);
        jsonObject.put("y2", endPoint.y);
        return jsonObject;
    }

    @Override
    public void load(JSONObject jsonObject) throws JSONException {
        startPoint.x = (float) jsonObject.getDouble("x1");
        startPoint.y = (float) jsonObject.getDouble("y1");
        endPoint.x = (float) jsonObject.getDouble("x2");
        endPoint.y = (float) jsonObject.getDouble("y2");
    }

}
