/*
 * Represents a quadratic Bezier curve by start, control and end point, with converters from a
 * segment and from a cubic curve. It evaluates points by the Bernstein form, splits curves at
 * parameters, and finds near points by sampling an Android Path through PathMeasure. Static
 * helpers convert between the control point and the curve point at t = 0.5. computeControlPoints
 * solves a tridiagonal system that yields two control points per gap between knots.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

public class QuadraticBezier {

    /**
     * (x1,y1) is the start, (x2,y2) the control point and (x3,y3) the end.
     */
    public float x1, y1, x2, y2, x3, y3;

    public QuadraticBezier(float x1, float y1, float x2, float y2, float x3, float y3){
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    public QuadraticBezier(Line line){
        this.x1 = line.x1;
        this.y1 = line.y1;
        // Control at the chord midpoint makes the curve the straight segment itself.
        this.x2 = line.x1 + (line.x2-line.x1)*0.5f;
        this.y2 = line.y1 + (line.y2-line.y1)*0.5f;
        this.x3 = line.x2;
        this.y3 = line.y2;
    }

    public QuadraticBezier(CubicBezier cubicBezier){
        this.x1 = cubicBezier.x1;
        this.y1 = cubicBezier.y1;
        // Keeps the cubic's end points and chooses the control so both curves pass through the
        // same point at t = 0.5: quadratic (P0 + 2Q + P3)/4 equals cubic (P0 + 3P1 + 3P2 + P3)/8.
        this.x2 = -0.25f*cubicBezier.x1 + 0.75f*cubicBezier.x2 +
                0.75f*cubicBezier.x3 - 0.25f*cubicBezier.x4;
        this.y2 = -0.25f*cubicBezier.y1 + 0.75f*cubicBezier.y2 +
                0.75f*cubicBezier.y3 - 0.25f*cubicBezier.y4;
        this.x3 = cubicBezier.x4;
        this.y3 = cubicBezier.y4;
    }

    public Point getPointAtT(float t){
        // Expanded form of (1-t)²P1 + 2t(1-t)P2 + t²P3.
        float x = (float)(Math.pow(t, 2)*(x1-2*x2+x3) - 2*t*(x1-x2) + x1);
        float y = (float)(Math.pow(t, 2)*(y1-2*y2+y3) - 2*t*(y1-y2) + y1);
        return new Point(x, y);
    }

    public static Point getControlPointFromMaxPoint(Point p1, Point p2, Point p3){
        float x = getControlValueFromMaxValue(p1.x, p3.x, p2.x);
        float y = getControlValueFromMaxValue(p1.y, p3.y, p2.y);
        return new Point(x, y);
    }

    public static float getControlValueFromMaxValue(float p1, float p3, float p2){
        // Inverse of getMaxValueFromControlValue: control = 2*mid - (p1 + p3)/2; e.g. ends 0 and
        // 10 with mid 7.5 give control 10.
        return (-1*p1/2 - p3/2 + 2*p2);
    }

    public static Point getMaxPointFromControlPoint(Point p1, Point p2, Point p3){
        float x = getMaxValueFromControlValue(p1.x, p3.x, p2.x);
        float y = getMaxValueFromControlValue(p1.y, p3.y, p2.y);
        return new Point(x, y);
    }

    public static float getMaxValueFromControlValue(float p1, float p3, float p2){
        // Curve value at t = 0.5, (p1 + 2*p2 + p3)/4; ends 0 and 10 with control 10 give 7.5.
        return (p2 + p1/2 + p3/2)/2;
    }

    /**
     * Each t applies to what is left of the curve after the previous cut, not to the original;
     * cut(0.5, 0.5) yields pieces spanning original t ranges 0–0.5, 0.5–0.75 and 0.75–1, the last
     * being this object.
     */
    public List<QuadraticBezier> cut(float... ts){
        List<QuadraticBezier> curves = new ArrayList<QuadraticBezier>();
        for (Float t : ts) {
            float xp1 = x1; float yp1 = y1;
            Point p = getPointAtT(t);
            float xp2 = p.x; float yp2 = p.y;
            // De Casteljau split: the first piece's control lies at fraction t from start to
            // control.
            float xc1 = this.x1 + (this.x2-this.x1)*t;
            float yc1 = this.y1 + (this.y2-this.y1)*t;
            curves.add(new QuadraticBezier(xp1, yp1, xc1, yc1, xp2, yp2));
            // The remainder's control lies at fraction t from control to end.
            float xc2 = x2 + (x3-x2)*t;
            float yc2 = y2 + (y3-y2)*t;
            float xp3 = x3; float yp3 = y3;
            x1 = xp2; y1 = yp2;
            x2 = xc2; y2 = yc2;
            x3 = xp3; y3 = yp3;
        }
        curves.add(this);
        return curves;
    }

    public void draw(Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);
        canvas.drawPath(path, paint);
    }

    /**
     * Samples every step units of arc length plus the end point and keeps the nearest; step must
     * be positive or the loop never ends.
     */
    public Point getClosestPoint(Point p, float step){
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);

        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();

        float[] position = new float[2];
        float prevDiff = -1;
        float incrPosition = 0;

        Point minP = null;
        while(incrPosition < length){

            measure.getPosTan(incrPosition, position, null);

            float diff = (float)(Math.sqrt(Math.pow(position[0] - p.x, 2) +
                    Math.pow(position[1] - p.y, 2)));
            if(minP == null){
                minP = new Point(position[0], position[1]);
                prevDiff = diff;
            }else if(diff < prevDiff){
                minP = new Point(position[0], position[1]);
                prevDiff = diff;
            }

            incrPosition += step;
        }

        //End point
        measure.getPosTan(length, position, null);

        float diff = (float)(Math.sqrt(Math.pow(position[0] - p.x, 2) +
                Math.pow(position[1] - p.y, 2)));
        if(minP == null){
            minP = new Point(position[0], position[1]);
        }else if(diff < prevDiff){
            minP = new Point(position[0], position[1]);
        }

        return minP;
    }

    /**
     * Finds the nearest arc position in 1-unit steps and cuts there; the arc-length fraction is
     * passed to cut as the curve parameter t.
     */
    public List<QuadraticBezier> cut(Point p) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);

        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();

        float[] position = new float[2];
        float prevDiff = -1;
        float savePosition = 0;
        float incrPosition = 0;
        while(incrPosition < length){

            measure.getPosTan(incrPosition, position, null);

            float diff = (float)(Math.sqrt(Math.pow(position[0] - p.x, 2) +
                    Math.pow(position[1] - p.y, 2)));
            if(prevDiff < 0){
                savePosition = incrPosition;
                prevDiff = diff;
            }else if(diff < prevDiff){
                savePosition = incrPosition;
                prevDiff = diff;
            }

            incrPosition += 1;
        }

        measure.getPosTan(length, position, null);

        float diff = (float)(Math.sqrt(Math.pow(position[0] - p.x, 2) +
                Math.pow(position[1] - p.y, 2)));
        if(prevDiff < 0 || diff < prevDiff){
            savePosition = length;
        }

        // A zero-length curve makes this 0/0, NaN.
        float fraction = savePosition/length;

        return cut(fraction);
    }

    /**
     * Compute spline controls from given points
     * Returns two arrays in a List
     *
     * @param xPoints coordinates of the points along one axis
     *
     * @return array of first control points and array of second control points
     */
    public List<float[]> computeControlPoints(float[] xPoints) {
        float[] controlPointA;
        float[] controlPointB;
        // Needs at least two points; one row and one control pair per gap. Length 0 or 1 makes the
        // array creation or the first row write throw, and with two points the last-row values
        // below overwrite row 0.
        int expPointsSize = xPoints.length;

        controlPointA = new float[expPointsSize - 1];
        controlPointB = new float[expPointsSize - 1];



        float a[] = new float[expPointsSize - 1];
        float b[] = new float[expPointsSize - 1];
        float c[] = new float[expPointsSize - 1];
        float r[] = new float[expPointsSize - 1];

        // First row: 2*A0 + A1 = x0 + 2*x1.
        a[0] = 0f;
        b[0] = 2f;
        c[0] = 1f;
        r[0] = xPoints[0] + 2 * xPoints[1];

        // Inner rows: A(i-1) + 4*A(i) + A(i+1) = 4*x(i) + 2*x(i+1).
        for (int loopCounter = 1; loopCounter < expPointsSize - 2; loopCounter++) {
            a[loopCounter] = 1f;
            b[loopCounter] = 4f;
            c[loopCounter] = 1f;
            float rValue = 4 * xPoints[loopCounter] + 2 * xPoints[loopCounter + 1];
            r[loopCounter] = rValue;
        }

        // Last row: 2*A(n-3) + 7*A(n-2) = 8*x(n-2) + x(n-1).
        a[expPointsSize - 2] = 2f;
        b[expPointsSize - 2] = 7f;
        c[expPointsSize - 2] = 0f;
        float rpValue = 8f * xPoints[expPointsSize - 2] + xPoints[expPointsSize - 1];
        r[expPointsSize - 2] = rpValue;

        // Forward elimination of the tridiagonal system; b and r are overwritten in place.
        for (int loop = 1; loop < expPointsSize - 1; loop++) {
            float rval = a[loop] / b[loop - 1];
            b[loop] = b[loop] - (c[(loop - 1)] * rval);
            r[loop] = r[loop] - (r[(loop - 1)] * rval);
        }

        // Back substitution from the last row gives every first control point.
        float newPValue = r[(expPointsSize - 2)] / b[(expPointsSize - 2)];
        controlPointA[expPointsSize - 2] = newPValue;

        for (int loop = expPointsSize - 3; loop >= 0; loop--) {
            float nextPValue = (r[loop] - (c[loop] * controlPointA[(loop + 1)])) / b[loop];
            controlPointA[loop] = nextPValue;
        }

        for (int loop = 0; loop < expPointsSize - 2; loop++) {
            // Puts knot i+1 at the midpoint of B(i) and A(i+1), so neighbouring segments share a
            // tangent direction there.
            controlPointB[loop] = (2 * xPoints[(loop + 1)]) - controlPointA[(loop + 1)];
        }

        double valueA = xPoints[(expPointsSize - 1)] + controlPointA[(expPointsSize - 2)];

        // The last second control point sits halfway between the final knot and the last first
        // control point.
        controlPointB[(expPointsSize - 2)] = (float) (0.5f * valueA);
        List<float[]> list = new ArrayList<float[]>();
        list.add(controlPointA);
        list.add(controlPointB);
        return list;
    }

    /**
     * Arc length measured by PathMeasure over the curve built by getPath.
     */
    public float getLength() {
        PathMeasure pathMeasure = new PathMeasure(getPath(), false);
        return pathMeasure.getLength();
    }

    private PathTracer getPath() {
        PathTracer pathTracer = new PathTracer();
        pathTracer.moveTo(x1,y1);
        pathTracer.quadTo(x2, y2, x3, y3);
        return pathTracer;
    }


}
