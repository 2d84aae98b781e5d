/*
 * Represents one cubic Bézier segment as four mutable points and works on it in two ways:
 * closed-form evaluation and de Casteljau splitting on the parameter t, and arc-length sampling
 * through android.graphics.PathMeasure for nearest-point queries, splitting at a point and length.
 * cut(Point) builds on both: it finds the nearest sample by arc length and hands that fraction to
 * cut(float...). getOffsetCurve moves the end points along their normals and relocates the control
 * points with getCurveDirections, getScaleOrigin and intersectsLineLine. The splitting methods
 * rewrite this object's fields, so this object ends up as the last piece of the list they return.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

public class CubicBezier {

    /**
     * Start point (x1,y1), first control (x2,y2), second control (x3,y3) and end point (x4,y4);
     * the fields are public and mutable, and cut rewrites the first six of them.
     */
    public float x1, y1, x2, y2, x3, y3, x4, y4;

    public CubicBezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }

    /**
     * Degree elevation: each inner control lies two thirds of the way from a quadratic end point
     * toward the quadratic control, so the cubic traces the same curve; e.g. quadratic
     * (0,0),(3,3),(6,0) gives the controls (2,2) and (4,2).
     */
    public CubicBezier(QuadraticBezier b) {
        x1 = b.x1;
        y1 = b.y1;
        x2 = b.x1 * .3333333f + b.x2 * .6666666f;
        y2 = b.y1 * .3333333f + b.y2 * .6666666f;
        x3 = b.x2 * .6666666f + b.x3 * .3333333f;
        y3 = b.y2 * .6666666f + b.y3 * .3333333f;
        x4 = b.x3;
        y4 = b.y3;
    }

    /**
     * Both control points sit on the end points, which makes the cubic a straight segment from
     * (l.x1,l.y1) to (l.x2,l.y2).
     */
    public CubicBezier(Line l) {
        x1 = l.x1;
        y1 = l.y1;
        x2 = l.x1;
        y2 = l.y1;
        x3 = l.x2;
        y3 = l.y2;
        x4 = l.x2;
        y4 = l.y2;
    }

    /**
     * Bernstein form (1-t)^3 P1 + 3t(1-t)^2 P2 + 3t^2(1-t) P3 + t^3 P4; t = 0 gives the start
     * point and t = 1 the end point, and t outside [0,1] extrapolates along the same polynomial.
     */
    public Point getPointAtT(float t) {
        return new Point(
                (float) (x1 * Math.pow(1-t, 3) + 3*t * x2 * Math.pow(1-t, 2) + 3*(1-t) * x3 * Math.pow(t, 2) + Math.pow(t, 3) * x4),
                (float) (y1 * Math.pow(1-t, 3) + 3*t * y2 * Math.pow(1-t, 2) + 3*(1-t) * y3 * Math.pow(t, 2) + Math.pow(t, 3) * y4)
        );
    }

    /**
     * Repeats the de Casteljau split once per value, and each t applies to what remains after the
     * previous cut, not to the original range. Cutting the original at 0.25 and 0.5 therefore
     * needs the arguments 0.25 and then 1/3. With no arguments the list holds only this curve.
     */
    public List<CubicBezier> cut(float... T) {
        List<CubicBezier> out = new ArrayList<>();
        for(Float t : T) {
            // Points a fraction t along each leg of the control polygon, then G..L interpolate
            // again until K,L is the curve point at t; for (0,0),(0,1),(1,1),(1,0) at t = 0.5 the
            // left piece is (0,0),(0,.5),(.25,.75),(.5,.75).
            float A = x1 + (x2 - x1) * t;
            float B = y1 + (y2 - y1) * t;
            float C = x2 + (x3 - x2) * t;
            float D = y2 + (y3 - y2) * t;
            float E = x3 + (x4 - x3) * t;
            float F = y3 + (y4 - y3) * t;
            float G = A + (C - A) * t;
            float H = B + (D - B) * t;
            float I = C + (E - C) * t;
            float J = D + (F - D) * t;
            float K = G + (I - G) * t;
            float L = H + (J - H) * t;
            out.add(new CubicBezier(x1, y1, A, B, G, H, K, L));
            // The right piece is rebuilt from the end side with 1 - t: Q,R equal E,F and V,W equal
            // I,J. The remainder becomes K,L, V,W, Q,R with x4,y4 kept, which in the example is
            // (.5,.75),(.75,.75),(1,.5),(1,0).
            Float _t = 1 - t;
            float Q = x4 + (x3 - x4) * _t;
            float R = y4 + (y3 - y4) * _t;
            float S = x3 + (x2 - x3) * _t;
            float U = y3 + (y2 - y3) * _t;
            float V = Q + (S - Q) * _t;
            float W = R + (U - R) * _t;
            // Overwriting the fields turns this object into the right piece, which the next t and
            // the final add then use.
            x1 = K;
            y1 = L;
            x2 = V;
            y2 = W;
            x3 = Q;
            y3 = R;
        }
        out.add(this);

        return out;
    }

    public void draw(Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.cubicTo(x2, y2, x3, y3, x4, y4);

        canvas.drawPath(path, paint);
    }

    /**
     * Strokes the control polygon P1-P2-P3-P4, not the curve.
     */
    public void drawLines(Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);

        canvas.drawPath(path, paint);
    }

    /**
     * Samples the curve every precision units of arc length from the start and keeps the first
     * sample that is strictly nearest to p by Euclidean distance. E.g. with length 10 and
     * precision 3 it tests arc distances 0, 3, 6 and 9 and then the end. precision must be
     * positive for the loop to advance.
     */
    public Point getClosestPoint(Point p, float precision) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.cubicTo(x2, y2, x3, y3, x4, y4);
        PathMeasure pm = new PathMeasure(path, false);

        float length = pm.getLength();

        float[] point = new float[2];
        float distance = -1;
        Point closest = null;
        for (float d = 0; d < length; d += precision) {
            pm.getPosTan(d, point, null);
            float _distance = (float) Math.sqrt(Math.pow(point[0] - p.x, 2) + Math.pow(point[1] - p.y, 2));
            // The first sample always becomes the initial best, so the -1 start value of distance
            // is never compared.
            if(closest == null) {
                distance = _distance;
                closest = new Point(point[0], point[1]);
            }
            else if(_distance < distance) {
                distance = _distance;
                closest = new Point(point[0], point[1]);
            }
        }

        // the end point is checked separately since the loop stops short of it
        pm.getPosTan(length, point, null);
        float endDistance = (float) Math.sqrt(Math.pow(point[0] - p.x, 2) + Math.pow(point[1] - p.y, 2));
        // closest is still null only when length is 0 and the loop never ran, so a zero-length
        // curve returns the position at distance 0.
        if(closest == null) {
            closest = new Point(point[0], point[1]);
        }
        else if(endDistance < distance) {
            closest = new Point(point[0], point[1]);
        }

        return closest;
    }

    /**
     * Runs the same nearest-sample search as getClosestPoint with a fixed 1-unit step, but keeps
     * the arc distance of the best sample. It passes d / totalLength to cut(float...) as t, so
     * this object becomes the second piece.
     */
    public List<CubicBezier> cut(Point p) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.cubicTo(x2, y2, x3, y3, x4, y4);
        PathMeasure pm = new PathMeasure(path, false);

        float d = 0, totalLength = pm.getLength();

        float[] point = new float[2];
        float _d = 0, distance = -1;
        for (; d < totalLength; d += 1) {
            pm.getPosTan(d, point, null);
            float _distance = (float) Math.sqrt(Math.pow(point[0] - p.x, 2) + Math.pow(point[1] - p.y, 2));
            if(distance < 0) {
                distance = _distance;
                _d = d;
            }
            else if(_distance < distance) {
                distance = _distance;
                _d = d;
            }
        }

        pm.getPosTan(totalLength, point, null);
        float _distance = (float) Math.sqrt(Math.pow(point[0] - p.x, 2) + Math.pow(point[1] - p.y, 2));
        // The end point wins only when it is strictly closer than every sample, or when no sample
        // was taken; it then yields t = 1.
        if(distance < 0 || _distance < distance) {
            d = totalLength;
        }
        else {
            d = _d;
        }

        return cut(d / totalLength);
    }

    /**
     * Builds a curve at signed distance offset: each end point moves along its normal, which is
     * the end tangent rotated by +90 degrees. Each control point goes where a line through the
     * moved end point, parallel to the original end tangent, meets the line from the scale origin
     * through the original control point. If there is no origin or no intersection, this same
     * object is returned unchanged.
     */
    public CubicBezier getOffsetCurve(float offset) {

        double theta1, theta2;
        double x1, x2, x3, x4, y1, y2, y3, y4;
        x1=this.x1;
        y1=this.y1;
        x2=this.x2;
        y2=this.y2;
        x3=this.x3;
        y3=this.y3;
        x4=this.x4;
        y4=this.y4;
        double outX1, outY1, outX4, outY4, outTheta1, outTheta2;
        double theta1x1, theta1x4, theta1offsety, theta1y1;
        double tempx, tempy;

        double[] directions = getCurveDirections(x1,y1,x2,y2,x3,y3,x4,y4);

        // Adding π/2 to the start tangent angle gives the normal, so cos and sin give a unit step
        // scaled by offset; e.g. a start tangent along +x moves (x1,y1) to (x1, y1 + offset).
        theta1 = directions[0];
        theta1 += 0.5*Math.PI;
        theta1x1 = theta1;
        theta1x1 = x1 + offset * Math.cos(theta1x1); //gets x1 based on offset and direction
        outX1 = theta1x1;
        theta1y1 = theta1;
        theta1y1 = y1 + offset * Math.sin(theta1y1);
        outY1 = theta1y1;

        theta2 = directions[1];
        theta2 += 0.5*Math.PI;
        theta1x4 = theta2;
        theta1x4 = x4 + offset * Math.cos(theta1x4);
        outX4 = theta1x4;
        theta1offsety = theta2;
        theta1offsety = y4 + offset * Math.sin(theta1offsety);
        outY4 = theta1offsety; //figure out new anchors

        double[] origin = getScaleOrigin(x1,y1,x2,y2,x3,y3,x4,y4);

        if(origin == null)
        {
            return this;
        }

        double o_x = origin[0];
        double o_y = origin[1];

        //get offset line, aka 2 pair x y of out x1 and ox coords
        double[] lsOut1x1Out1y1 = {
            outX1,
            outY1,
            outX1 + (x2- x1),
            outY1 + (y2 - y1)};

        double[] lsOx_y_x2_y2 = {
            o_x,
            o_y,
            x2,
            y2};

        double[] hintersection = intersectsLineLine(lsOut1x1Out1y1,lsOx_y_x2_y2);

        if(hintersection == null)
        {
            return this;
        }

        tempx = hintersection[0];
        tempy = hintersection[1];

        // the first control point is where the shifted tangent meets the line from the scale origin
        outTheta1 = tempx;
        outTheta2 = tempy;

        //get offset line, aka 2 pair x y of out x4 and ox coords
        double[] lsOut1x4Out1y4 = {outX4,outY4,outX4 + (x3 - x4),outY4 + (y3-y4)};
        double[] lsOx_y_x3_y3 = {o_x,o_y,x3,y3};

        double[] vintersection = intersectsLineLine(lsOut1x4Out1y4,lsOx_y_x3_y3);

        if(vintersection == null)
        {
            return this;
        }

        double outControl3X = vintersection[0];
        double outControl3Y = vintersection[1];

        return new CubicBezier((float) outX1,(float) outY1,(float) outTheta1,(float) outTheta2,(float) outControl3X,(float) outControl3Y,(float)outX4,(float)outY4);
    }

    /**
     * Returns the start and end tangent angles in that order. When a neighbour coincides with an
     * end point, it falls back to the next distinct point; e.g. if P2 equals P1, the start
     * direction comes from P3 - P1. A slot is -1 when all four points coincide.
     */
    double[] getCurveDirections(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {
        double[] output = new double[2];
        if (notEqual(x1,y1,x2,y2)) {
            output[0] = getDirection(x2 - x1, y2 - y1);
        }
        else if (notEqual(x1,y1,x3,y3)) {
            output[0] = getDirection(x3 - x1, y3 - y1);
        }

        else if (notEqual(x1,y1,x4,y4)) {
            output[0] = getDirection(x4 - x1, y4 - y1);
        }
        else {
            output[0] = -1;
        }

        if (notEqual(x4,y4,x3,y3)) {
            output[1] = getDirection(x4 - x3, y4 - y3);
        }
        else if (notEqual(x4,y4,x2,y2)) {
            output[1] = getDirection(x4 - x2, y4 - y2);
        }
        else if (notEqual(x4,y4,x1,y1)) {
            output[1] = getDirection(x4 - x1, y4 - y1);
        }
        else {
            output[1] = -1;
        }

        return output;
    }

    /**
     * True when the points differ in either coordinate, by exact comparison with no tolerance.
     */
    boolean notEqual(double x1, double y1, double x2, double y2)
    {
        if (x1 != x2 || y1 != y2){
            return true;
        }
        return false;
    }

    /**
     * atan2(-y,-x) lies in (-π, π], so subtracting π gives an angle in (-2π, 0] pointing the same
     * way as (x,y); every caller only takes cos and sin of it, where the 2π shift makes no
     * difference.
     */
    double getDirection(double x, double y) {
        return java.lang.Math.atan2(-y, -x) - 3.141592653589793;
    }

    /**
     * Intersects the infinite lines through each {x1,y1,x2,y2} pair using the determinant form; d
     * is zero for parallel or coincident lines, which return null. E.g. a = {0,0,1,1} and b =
     * {0,1,1,0} give d = -2 and the point (0.5,0.5).
     */
    double[] intersectsLineLine(double[] a, double[] b)
    {
        double x1 = a[0];
        double y1 = a[1];
        double x2 = a[2];
        double y2 = a[3];

        double x3 = b[0];
        double y3 = b[1];
        double x4 = b[2];
        double y4 = b[3];

        double d = ((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4));
        if(d == 0)
        {
            return null;
        }

        double xi = (((x3 - x4) * (x1 * y2 - y1 * x2)) - ((x1 - x2) * (x3 * y4 - y3 * x4))) / d;
        double yi = (((y3 - y4) * (x1 * y2 - y1 * x2)) - ((y1 - y2) * (x3 * y4 - y3 * x4))) / d;

        return new double[]{xi,yi};
    }

    /**
     * Intersects the unit-length normal line at the start, from P2 - P1, with the one at the end,
     * from P4 - P3. Equal normal vectors give null. When exactly one component matches, the
     * midpoint of the end points is returned instead of an intersection.
     */
    double[] getScaleOrigin(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {
        double a1x =(float) (getDirection(x2 - x1, y2 - y1) + 0.5*Math.PI);
        a1x = (double) java.lang.Math.cos(a1x);
        double a1y =(float) (getDirection(x2 - x1, y2 - y1) + 0.5*Math.PI);
        a1y = (double) java.lang.Math.sin(a1y);

        double[] a1coord = {x1,y1,x1 + a1x,y1 + a1y};

        double a2x = (float) (getDirection(x4 - x3, y4 - y3) + 0.5*Math.PI);
        a2x = (double) java.lang.Math.cos(a2x);
        double a2y = (float) (getDirection(x4 - x3, y4 - y3) + 0.5*Math.PI);
        a2y =(double) java.lang.Math.sin(a2y);

        double[] a2coord = {(x4 + a2x), (y4 + a2y),x4, y4};

        if((a1x == a2x)&&(a1y == a2y))
        {
            return null;
        }
        if((a1x != a2x)&&(a1y != a2y))
        {
            double[] intersection = intersectsLineLine(a1coord,a2coord);

            if(intersection == null)
            {
                return null;
            }

            double x = intersection[0];
            double y = intersection[1];

            return new double[]{x,y};
        }
        else
        {
            double x = (x1 + x4)/ 2;
            double y = (y1 + y4)/ 2;
            return new double[]{x,y};
        }
    }

    /**
     * Arc length that PathMeasure reports for the same cubic.
     */
    public float getLength() {
        PathMeasure pm = new PathMeasure(getPath(), false);
        return pm.getLength();
    }

    private PathTracer getPath() {
        PathTracer out = new PathTracer();
        out.moveTo(x1, y1);
        out.cubicTo(x2, y2, x3, y3, x4, y4);
        return out;
    }

    public List<QuadraticBezier> toQuads() {
        // TODO implement
        return null;
    }
}
