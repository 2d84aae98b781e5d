/*
 * Makes the drawn point trail behind the finger on a virtual string, then forwards the result to
 * TangentGuide. controls_0 tracks the finger and controls_1 the trailing brush. onDown puts both
 * on the touch, onMove drags controls_1 and writes it back into the caller's point, and onUp
 * settles it. Non-elastic mode uses a fixed dead zone of radius; elastic mode sets the lag in
 * proportion to the current gap.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class LazyFinger {
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Point controls_0 = new Point(), controls_1 = new Point();

    public static int radius = 50;
    public static boolean elastic = true;
    public static int prevRadius;

    public static boolean draw = false;
    public static boolean active = false;

    public static void init(){
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setShadowLayer(2,1,1,Color.DKGRAY);

        dashPaint.setColor(Color.LTGRAY);
        dashPaint.setDither(true);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
        dashPaint.setPathEffect(dashPathEffect);
        dashPaint.setStyle(Style.STROKE);
        dashPaint.setStrokeJoin(Join.ROUND);
        dashPaint.setStrokeCap(Cap.ROUND);
        dashPaint.setStrokeWidth(2);
    }

    public static void onDown(float x, float y){
        Point point = new Point(x, y);
        onDown(point);
        // onDown(Point) leaves the point unchanged, so TangentGuide starts from the raw touch.
        TangentGuide.onDown(point.x, point.y);
    }

    public static void onMove(float x, float y){
        Point point = new Point(x, y);
        // The boolean result is ignored. When active, the point now holds the brush position;
        // otherwise it still holds the raw touch.
        onMove(point);
        TangentGuide.onMove(point.x, point.y);
    }

    public static void onUp(Canvas canvas){
        draw = false;
        TangentGuide.onUp(canvas);
    }

    public static void onDown(Point point){
        controls_0.set(point);
        controls_1.set(point);
        draw = true;
        if(elastic){
            prevRadius = 0;
        }
    }

    public static boolean onMove(Point point) {
        draw = true;
        if(active) {
            draw = true;
            // The dead-zone radius is divided by zoom, so radius 50 at zoom 2 gives 25.
            float mradius = radius / Camera.getZoom();
            controls_0.set(point);
            float distanceToPoint = Line.dist(point.x, point.y, controls_1.x, controls_1.y);
            // Inside the dead zone the brush stays put and the point is pinned to it.
            if (distanceToPoint < mradius && !elastic) {
                point.set(controls_1);
                return true;
            }
            if (elastic) {
                // Trailing distance scales with the current distance, weighted by the radius setting
                double factor = radius / 100f;
                double a = .25;
                double f0 = .1;
                double f1 = .9f;

                // The new distance is a fraction of the current gap d. Radius 100 gives factor 1,
                // so mradius = (0.9 + 0.1) * 0.98 * d = 0.98d. Radius 50 gives about (0.875 +
                // 0.084) * 0.98 * d ≈ 0.94d.
                mradius = ((float) (Math.pow(factor, 0.04f) * f1) + (float) (Math.pow(factor, a) * f0))
                        * .98f * distanceToPoint;

            }

            float angle = Line.angle(point.x, point.y, controls_1.x, controls_1.y);

            // Places the brush mradius from the finger along the finger-to-brush angle, so in
            // dead-zone mode it is dragged at exactly the radius.
            controls_1.set(
                (float) (point.x + mradius * Math.cos(angle)),
                (float) (point.y + mradius * Math.sin(angle))
            );

            point.set(controls_1);
            return true;
        }
        // false means inactive, and the caller's point is left untouched.
        return false;
    }

    public static void onUp(Point point){
        draw = false;
        // Elastic mode snaps the brush to where the finger lifted. Otherwise the point is moved to
        // where the brush lagged.
        if(elastic){
            controls_1.set(point);
        }
        point.set(controls_1);
    }

    public static void draw(Canvas canvas){
        TangentGuide.draw(canvas);
    }

    public static void drawCursor(Canvas canvas, float x2, float y2){
        if(draw && active) {
            float x1 = controls_0.x;
            float y1 = controls_0.y;
            x2 = controls_1.x;
            y2 = controls_1.y;
            if (radius > 0) {
                // When the gap reaches radius, a solid line of length radius is drawn toward the
                // brush. When the gap is shorter, a dashed line is drawn to the brush.
                if (Line.dist(controls_0.x, controls_0.y, controls_1.x, controls_1.y) >= radius) {
                    float angle = Line.angle(controls_0.x, controls_0.y, controls_1.x, controls_1.y);
                    canvas.drawLine(x1, y1,
                        (float) (x1 + (radius) * Math.cos(angle)),
                        (float) (y1 + (radius) * Math.sin(angle)),
                        paint);
                }
                else {
                    canvas.drawLine(x1, y1, x2, y2, dashPaint);
                }
                if(!elastic) {
                    canvas.drawCircle(x1, y1, (radius), paint);
                    canvas.drawCircle(x1, y1, 5, paint);
                }
            }
        }
        // The tangent-guide cursor is drawn at the brush position even when this cursor is
        // inactive or not drawing.
        TangentGuide.drawCursor(canvas, controls_1.x, controls_1.y);
    }

}
