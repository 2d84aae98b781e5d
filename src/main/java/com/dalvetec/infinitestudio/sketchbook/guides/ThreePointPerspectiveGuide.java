/*
 * Implements a three-point perspective guide in which each of three vanishing points radiates a
 * fan of guide lines, and strokes can be snapped toward one of them. The points are stored
 * untransformed and mapped through the camera matrix when drawn. onDown either grabs a vanishing
 * point within the touch radius, when not locked, or enters snapping and records the angle from
 * the touch-down point to each vanishing point. After the touch moves past that radius, onMove
 * picks the vanishing point whose line lies nearest as snapCase. snap then projects each point
 * onto that line, and draw shows fans, hint and handles according to showGrid, snap, snapping and
 * lock.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreePointPerspectiveGuide extends Guide{

    private Point leftVanishPoint;
    private Point rightVanishPoint;
    private Point topVanishPoint;

    /**
     * Angles from the latest touch-down point to the left, right and top vanishing points; set in
     * onDown and read by onMove when it chooses the snap line.
     */
    private float angleA;
    private float angleB;
    private float angleC;

    /**
     * Shapes the angular spacing of each fan in draw through interpolate(segments, i, segments).
     */
    Interpolator interp;

    /**
     * Seeds the points in screen space: left a quarter-width past the left edge, right a
     * quarter-width past the right edge, and the third at half width and twice the screen height.
     * They are then mapped through the reverse camera matrix. For a 1000x800 screen these are
     * (-250, 400), (1250, 400) and (500, 1600) before mapping.
     */
    public ThreePointPerspectiveGuide() {
        interp = new LinearInterpolator();
        leftVanishPoint = new Point();
        rightVanishPoint = new Point();
        topVanishPoint = new Point();

        leftVanishPoint = new Point(Camera.screen_w * -.25f, Camera.screen_h / 2);
        rightVanishPoint = new Point(Camera.screen_w * 1.25f, Camera.screen_h / 2);
        topVanishPoint = new Point(Camera.screen_w * .5f, Camera.screen_h * 2);
        leftVanishPoint.transform(Camera.getReverseMatrix());
        rightVanishPoint.transform(Camera.getReverseMatrix());
        topVanishPoint.transform(Camera.getReverseMatrix());
    }

    @Override
    public boolean onDown(float x, float y) {
        // Resets per-gesture state so that an earlier gesture's snap choice or drag does not carry
        // over.
        perspectiveFactor = 0;
        snapCase = null;
        adjust = null;
        move = false;

        // When locked, no handle can be grabbed and every touch becomes a snapping gesture. The
        // radius is TOUCH_SIZE / 2 divided by zoom; if several points are in range, left beats
        // right and right beats top.
        if (!lock) {
            if (UsefulMethods.dist(x, y, leftVanishPoint.x, leftVanishPoint.y) <
                    GuideLines.TOUCH_SIZE / 2f /
                            Camera.getZoom()) {
                adjust = leftVanishPoint;
            } else if (UsefulMethods.dist(x, y, rightVanishPoint.x, rightVanishPoint.y) <
                    GuideLines.TOUCH_SIZE / 2f /
                            Camera.getZoom()) {
                adjust = rightVanishPoint;
            } else if (UsefulMethods.dist(x, y, topVanishPoint.x, topVanishPoint.y) <
                    GuideLines.TOUCH_SIZE / 2f /
                            Camera.getZoom()) {
                adjust = topVanishPoint;
            }
        }

        if(adjust == null){
            snapping = true;
        }

        // snapX/snapY start at the touch-down point, which draw uses as the hint position while
        // snapping.
        downX = x;
        downY = y;
        snapX = x;
        snapY = y;
        // The direction from the touch-down point to each vanishing point fixes the candidate snap
        // lines for the whole gesture.
        Point p = new Point(downX, downY);
        Line line = new Line(p, leftVanishPoint);
        angleA = line.getAngle();
        line = new Line(p, rightVanishPoint);
        angleB = line.getAngle();
        line = new Line(p, topVanishPoint);
        angleC = line.getAngle();

        setStartDistance(new Point(x, y));

        return adjust != null;
    }

    @Override
    public boolean onMove(float x, float y) {
        // A grabbed vanishing point jumps to the absolute touch position rather than moving by
        // deltas, so it re-centres under the finger on the first move.
        if (adjust != null) {
            if (!move) {
                move = true;
            }
            if (move) {
                adjust.x = x;
                adjust.y = y;
            }

            return true;
        } else {
            // once the touch has moved far enough, pick the vanishing point whose line lies closest
            if (snapCase == null && UsefulMethods.dist(downX, downY, x, y) > GuideLines.TOUCH_SIZE / 2f / Camera.getZoom()) {
                // Each candidate line starts at a vanishing point and runs 10000 units along the
                // reversed angle, back toward the touch-down point; the current touch is measured
                // against the closest point on it.
                Line line = new Line(leftVanishPoint.x, leftVanishPoint.y, (float) ((double) leftVanishPoint.x - 10000 * Math.cos(angleA)), (float) ((double) leftVanishPoint.y - 10000 * Math.sin(angleA)));
                Point closest1 = line.getClosestPoint(new Point(x, y));

                line = new Line(rightVanishPoint.x, rightVanishPoint.y, (float) ((double) rightVanishPoint.x - 10000 * Math.cos(angleB)), (float) ((double) rightVanishPoint.y - 10000 * Math.sin(angleB)));
                Point closest2 = line.getClosestPoint(new Point(x, y));

                line = new Line(topVanishPoint.x, topVanishPoint.y, (float) ((double) topVanishPoint.x - 10000 * Math.cos(angleC)), (float) ((double) topVanishPoint.y - 10000 * Math.sin(angleC)));
                Point closest3 = line.getClosestPoint(new Point(x, y));

                float closest1Len = UsefulMethods.dist(x, y, closest1.x, closest1.y);
                float closest2Len = UsefulMethods.dist(x, y, closest2.x, closest2.y);
                float closest3Len = UsefulMethods.dist(x, y, closest3.x, closest3.y);

                float distanceFromTouch = Math.abs(x - downX);

                // The top point wins only if it is strictly nearest; otherwise left wins only if
                // strictly nearer than right, so ties go to right. The choice then holds until the
                // next onDown, because snapCase is no longer null.
                if(closest3Len < closest2Len && closest3Len < closest1Len){
                    snapCase = topVanishPoint;
                    snapAngle = angleC;
                }
                else if(closest1Len < closest2Len){
                    snapCase = leftVanishPoint;
                    snapAngle = angleA;
                }
                else {
                    snapCase = rightVanishPoint;
                    snapAngle = angleB;
                }
            }
            // Only handle drags return true; a snapping gesture always returns false here.
            return false;
        }
    }

    @Override
    public boolean onUp() {
        snapping = false;
        if (adjust != null) {
            adjust = null;
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The touch-down point and all three vanishing points are converted to screen space, where
        // the fans and handles are drawn.
        Point down = new Point(downX, downY);
        down.transform(Camera.getMatrix());

        Point a = new Point(leftVanishPoint.x, leftVanishPoint.y);
        a.transform(Camera.getMatrix());
        Point b = new Point(rightVanishPoint.x, rightVanishPoint.y);
        b.transform(Camera.getMatrix());
        Point c = new Point(topVanishPoint.x, topVanishPoint.y);
        c.transform(Camera.getMatrix());

        float angle1 = new Line(down, a).getAngle();
        float angle2 = new Line(down, b).getAngle();
        float angle3 = new Line(down, c).getAngle();

        // The grid is hidden only while a snapping gesture is active with snap enabled.
        if(showGrid && ((snap && !snapping) || !snap)) {

            // Each fan is centred on the direction from its vanishing point to the screen-space
            // centroid of the three points. Its rays are twice as long as that distance, so they
            // reach past the centroid.
            Point centroid = new Point((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3);

            Line line1 = new Line(a, centroid);
            Line line2 = new Line(b, centroid);
            Line line3 = new Line(c, centroid);

            float line1Angle = line1.getAngle();
            float line2Angle = line2.getAngle();
            float line3Angle = line3.getAngle();

            int segments = 20;

            float line1LengthLeft = line1.getLength() * 2f;
            float line2Length = line2.getLength() * 2f;
            float line3Length = line3.getLength() * 2f;

            //        perspective angle between each line
            float angle = (float) Math.PI / 2 / segments;

            // The base step is PI/2/20, about 4.5 degrees, scaled by the interpolator's value for
            // i. This loop draws the centre ray and the rays turned one way; the next loop starts
            // at i = 1 so the centre ray is not drawn twice, giving 41 rays per vanishing point.
            for (int i = 0; i <= segments; i++) {
                /*
                 * ThreePoint vanishing guide lines
                 */
                //                a
                canvas.drawLine(a.x, a.y,
                        a.x + line1LengthLeft * (float) Math.cos(line1Angle - angle * interp.interpolate(segments, i, segments)),
                        a.y + line1LengthLeft * (float) Math.sin(line1Angle - angle * interp.interpolate(segments, i, segments)), guideStroke);
            }

            for (int i = 1; i <= segments; i++) {
//                a
                canvas.drawLine(a.x, a.y,
                        a.x + line1LengthLeft * (float) Math.cos(line1Angle + angle * interp.interpolate(segments, i, segments)),
                        a.y + line1LengthLeft * (float) Math.sin(line1Angle + angle * interp.interpolate(segments, i, segments)), guideStroke);
            }


            // The same pair of loops follows for the right point, then for the top point.
            for (int i = 0; i <= segments; i++) {
//                b
                canvas.drawLine(b.x, b.y,
                        b.x + line2Length * (float) Math.cos(line2Angle - angle * interp.interpolate(segments, i, segments)),
                        b.y + line2Length * (float) Math.sin(line2Angle - angle * interp.interpolate(segments, i, segments)), guideStroke);
            }

            for (int i = 1; i <= segments; i++) {
//                b
                canvas.drawLine(b.x, b.y,
                        b.x + line2Length * (float) Math.cos(line2Angle + angle * interp.interpolate(segments, i, segments)),
                        b.y + line2Length * (float) Math.sin(line2Angle + angle * interp.interpolate(segments, i, segments)), guideStroke);
            }


            for (int i = 0; i <= segments; i++) {
//                c
                canvas.drawLine(c.x, c.y,
                        c.x + line3Length * (float) Math.cos(line3Angle - angle * interp.interpolate(segments, i, segments)),
                        c.y + line3Length * (float) Math.sin(line3Angle - angle * interp.interpolate(segments, i, segments)), guideStroke);
            }

            for (int i = 1; i <= segments; i++) {
//                c
                canvas.drawLine(c.x, c.y,
                        c.x + line3Length * (float) Math.cos(line3Angle + angle * interp.interpolate(segments, i, segments)),
                        c.y + line3Length * (float) Math.sin(line3Angle + angle * interp.interpolate(segments, i, segments)), guideStroke);
            }
        }

        // While snapping, the hint is drawn at the current snap position converted to screen
        // space.
        if (snap && snapping) {
            Point snapped = new Point(snapX, snapY);
            snapped.transform(Camera.getMatrix());
            drawHint(canvas, snapped.x, snapped.y);
        }

        // Handles appear only when not snapping and not locked; the last argument marks the handle
        // being dragged.
        if (!snapping && !lock) {
            drawControl(canvas, null, a.x, a.y, 0, adjust == leftVanishPoint);
            drawControl(canvas, null, b.x, b.y, 0, adjust == rightVanishPoint);
            drawControl(canvas, null, c.x, c.y, 0, adjust == topVanishPoint);
        }
    }

    @Override
    public boolean snap(Point point){
        if(snap && snapping) {
            if(snapCase ==null){
                point.x = downX;
                point.y = downY;
                return true;
            }

            Line line2 = new Line(snapCase, new Point((float) ((double) snapCase.x + 10000 * Math.cos(snapAngle)), (float) ((double) snapCase.y + 10000 * Math.sin(snapAngle))));

            float closestPoint = closestPoint(line2, point);
            float angle = line2.getAngle();

            Point end = line2.intersectsAt(new Line((float) (point.x), (float) (point.y), (float) ((double) point.x + 10000 * Math.cos((float) (angle + Math.PI / 2))), (float)((double) point.y + 10000 * Math.sin((float) (angle + Math.PI / 2)))));
            // If the perpendicular does not meet the line, the point stays where it is but is
            // still reported as snapped.
            if (end != null) {
                float x = end.x - point.x;
                float y = end.y - point.y;
                point.x += x;
                point.y += y;
            }

            // Called after the projection, so it receives the moved point.
            updateSnapPoint(point);
            return true;
        }
        return false;
    }

    /**
     * Mean of the three stored points in stored coordinates; draw computes its own centroid from
     * the screen-space copies instead.
     */
    private Point getCentroid(){
        return new Point((leftVanishPoint.x + rightVanishPoint.x + topVanishPoint.x) / 3, (leftVanishPoint.y + rightVanishPoint.y + topVanishPoint.y) / 3);
    }

    /**
     * Returns the perpendicular distance from the point to the infinite line through the two ends.
     * Example: line (0,0)-(0,10) and point (4,3) give 25 − 900/100 = 16, so the result is 4. A
     * zero-length line gives 0/0 and yields NaN.
     */
    public static float closestPoint(Line line, Point point){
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
        float lengthSqd = (float) (Math.pow(C, 2) +Math.pow(D, 2));
        float dist_start_sqd = (float) (Math.pow(A, 2) +Math.pow(B, 2));
        double numerator = Math.pow(A * C + B * D, 2);
        return (float) Math.sqrt(dist_start_sqd - (numerator / lengthSqd));
    }

    public void setStartDistance(Point point){
    }

    @Override
    public void transform(Matrix matrix) {
        leftVanishPoint.transform(matrix);
        rightVanishPoint.transform(matrix);
        topVanishPoint.transform(matrix);
    }

    /**
     * Draws three segments of length 2·len centred on (x, y), each aimed at one vanishing point.
     * (x, y) is treated as already being in screen space.
     */
    public void drawMarker(Canvas canvas, float x, float y, float len){
        Point down = new Point(x, y);
        Point down2 = new Point(x, y);
        Point a2 = new Point(leftVanishPoint.x, leftVanishPoint.y);
        Point b2 = new Point(rightVanishPoint.x, rightVanishPoint.y);
        Point c2 = new Point(topVanishPoint.x, topVanishPoint.y);
        a2.transform(Camera.getMatrix());
        b2.transform(Camera.getMatrix());
        c2.transform(Camera.getMatrix());
        float a = new Line(down2, a2).getAngle();
        float b = new Line(down2, b2).getAngle();
        float c = new Line(down2, c2).getAngle();
        Line line = new Line(x - (float) Math.cos(a) * len, y - (float) Math.sin(a) * len, x + (float) Math.cos(a) * len, y + (float) Math.sin(a) * len);
        canvas.drawLine(line.x1, line.y1, line.x2, line.y2, cursorStroke);
        line = new Line(x - (float) Math.cos(b) * len, y - (float) Math.sin(b) * len, x + (float) Math.cos(b) * len, y + (float) Math.sin(b) * len);
        canvas.drawLine(line.x1, line.y1, line.x2, line.y2, cursorStroke);
        line = new Line(x - (float) Math.cos(c) * len, y - (float) Math.sin(c) * len, x + (float) Math.cos(c) * len, y + (float) Math.sin(c) * len);
        canvas.drawLine(line.x1, line.y1, line.x2, line.y2, cursorStroke);
    }

    @Override
    public void drawHint(Canvas canvas, float x, float y) {
        if(!showCursor) return;
        Point snapped = new Point(x, y);
        Point a = new Point(leftVanishPoint.x, leftVanishPoint.y);
        a.transform(Camera.getMatrix());
        Point b = new Point(rightVanishPoint.x, rightVanishPoint.y);
        b.transform(Camera.getMatrix());
        Point c = new Point(topVanishPoint.x, topVanishPoint.y);
        c.transform(Camera.getMatrix());
        Line line = new Line(snapped, a);
        float angle = line.getAngle();
        line = new Line(snapped, b);
        float angle1 = line.getAngle();
        line = new Line(snapped, c);
        float angle2 = line.getAngle();
        canvas.drawLine(snapped.x + (float) Math.cos(angle) * -1000f, snapped.y + (float) Math.sin(angle) * -1000f, snapped.x + (float) Math.cos(angle) * 1000f, snapped.y + (float) Math.sin(angle) * 1000f, cursorStroke);
        canvas.drawLine(snapped.x + (float) Math.cos(angle1) * -1000f, snapped.y + (float) Math.sin(angle1) * -1000f, snapped.x + (float) Math.cos(angle1) * 1000f, snapped.y + (float) Math.sin(angle1) * 1000f, cursorStroke);
        canvas.drawLine(snapped.x + (float) Math.cos(angle2) * -1000f, snapped.y + (float) Math.sin(angle2) * -1000f, snapped.x + (float) Math.cos(angle2) * 1000f, snapped.y + (float) Math.sin(angle2) * 1000f, cursorStroke);
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("x1", leftVanishPoint.x);
        jsonObject.put("y1", leftVanishPoint.y);
        jsonObject.put("x2", rightVanishPoint.x);
        jsonObject.put("y2", rightVanishPoint.y);
        jsonObject.put("x3", topVanishPoint.x);
        jsonObject.put("y3", topVanishPoint.y);
        return jsonObject;
    }

    @Override
    public void load(JSONObject jsonObject) throws JSONException {
        leftVanishPoint.x = (float) jsonObject.getDouble("x1");
        leftVanishPoint.y = (float) jsonObject.getDouble("y1");
        rightVanishPoint.x = (float) jsonObject.getDouble("x2");
        rightVanishPoint.y = (float) jsonObject.getDouble("y2");
        topVanishPoint.x = (float) jsonObject.getDouble("x3");
        topVanishPoint.y = (float) jsonObject.getDouble("y3");
    }

}
