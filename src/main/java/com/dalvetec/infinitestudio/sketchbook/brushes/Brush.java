/*
 * Turns a list of stroke points into a drawable curve. Each smoothing routine builds a fresh
 * PathTracer or android Path and hands it to the caller's PathTracer through set only at the end,
 * so an early return for too few points leaves the caller's path as it was. Most routines walk the
 * list in fixed strides, reading some points as Bézier controls and ending each segment between
 * two controls. That keeps each join on one straight line through the neighbouring controls. The
 * two-argument quadSmooth and cubicSmoothSpecial overwrite points of the caller's list, while
 * knotSmooth solves a tridiagonal system per axis in computeControlPoints.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and catmullPopulate and cubicSmoothSpecial are its only instance methods, so
 * every other helper can be called without a Brush.
 */
public abstract class Brush {

    /**
     * Returns the very list object it receives and does not read increments.
     */
    public List<Point> catmullPopulate(List<Point> points, int increments) {
        return points;
    }

    /**
     * Draws each perpendicular bisector as a segment from the chord's midpoint, reaching 10000
     * units along the chord angle plus a quarter turn. It returns what Line.intersectsAt reports
     * for the two segments, which is the centre of the circle through all three points when they
     * meet.
     */
    private static Point getCenterOfCircle(Point p0, Point p1, Point p2) {
        float distance = 10000;
        Line l1 = new Line(p0, p1);
        Line l2 = new Line(p1, p2);
        Point l1Center = l1.getCenter();
        float l1Angle = l1.getAngle();
        Line l1Bisector = new Line(l1Center.x, l1Center.y, l1Center.x + (float) Math.cos(l1Angle + Math.PI / 2) * distance, l1Center.y + (float) Math.sin(l1Angle + Math.PI / 2) * distance);
        Point l2Center = l2.getCenter();
        float l2Angle = l2.getAngle();
        Line l2Bisector = new Line(l2Center.x, l2Center.y, l2Center.x + (float) Math.cos(l2Angle + Math.PI / 2) * distance, l2Center.y + (float) Math.sin(l2Angle + Math.PI / 2) * distance);
        return l1Bisector.intersectsAt(l2Bisector);
    }

    /**
     * Needs at least 3 points. It walks odd indices, using points[i] as the quad control and the
     * moved points[i+1] as the end. For 5 points it draws a curve to the midpoint of points 1 and
     * 3, then one with control 3 ending at point 4. For 4 points the last point is never reached
     * and the path ends halfway between points 1 and 3.
     */
    public static void quadSmooth(List<Point> points, PathTracer pathTracer){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size < 3) return;
        Point point = points.get(0);
        tracer.moveTo(point.x, point.y);
        for(int i = 1; i < size; i += 2){
            if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                // the middle point is moved onto the midpoint of its neighbours
                Point m = new Line(p0, p2).getCenter();
                // These assignments write into the caller's Point objects, so after the call the
                // even interior points keep their new positions. The odd points read as controls
                // are never written.
                p1.x = m.x;
                p1.y = m.y;
                tracer.quadTo(p0.x, p0.y, p1.x, p1.y);
            } else if(i + 1 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                tracer.quadTo(p0.x, p0.y, p1.x, p1.y);
            }
        }
        pathTracer.set(tracer);
    }

    /**
     * Needs at least 4 points and does not modify them. Each full group ends midway between
     * points[i+1] and points[i+3], and points[i+3] is the next group's first control, so
     * consecutive cubics meet with a shared tangent.
     */
    public static void cubicSmooth(List<Point> points, PathTracer pt){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size < 4) return;
        Point point = points.get(0);
        tracer.moveTo(point.x, point.y);
        for(int i = 1; i < size; i += 3){
            if(i + 3 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p3 = points.get(i + 3);
                Point m0 = new Line(p1, p3).getCenter();
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, m0.x, m0.y);
            } else if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
            }
        }
        pt.set(tracer);
    }

    /**
     * With close true this matches the two-argument cubicSmooth. With close false the bound size-3
     * keeps i+3 < size, so only the first branch runs and the path stops at a midpoint; for 7
     * points that is a single cubic ending between points 2 and 4.
     */
    public static void cubicSmooth(List<Point> points, PathTracer pt, boolean close){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size < 4) return;
        Point point = points.get(0);
        tracer.moveTo(point.x, point.y);
        for(int i = 1; i < size + (close ? 0 : -3); i += 3){
            if(i + 3 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p3 = points.get(i + 3);
                Point m0 = new Line(p1, p3).getCenter();
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, m0.x, m0.y);
            } else if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
            }
        }
        pt.set(tracer);
    }

    /**
     * Every group with i+3 < size has points[i+2] overwritten with the midpoint of points[i+1] and
     * points[i+3], whether or not it is drawn. Once the list is long enough, only the last lag
     * complete groups reach the path; points after the last complete group are never drawn.
     */
    public void cubicSmoothSpecial(List<Point> points, PathTracer pt, int lag){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size < 7 || lag < 1) return;
        int start = 1;

        // only the last segments (depending on lag) are drawn once enough points exist
        int n = 4 + 3 * (lag - 1);
        if(size < n + 3){
            Point point = points.get(0);
            tracer.moveTo(point.x, point.y);
        } else {
            // start is aligned to the 1 + 3k segment grid; for size 13 and lag 1 the result is 13
            // - 4 - 2 = 7. Segments before start are still visited so that their points get
            // moved, but they are not drawn.
            start = size - n - ((size - 5) % 3);
            // This is where the last skipped group ended, because the loop writes the same
            // midpoint into points[start-1]. It reads indices the loop never writes, so computing
            // it first is unaffected. start is 1 only when size equals n + 3 with remainder 2, for
            // example 7 points with lag 1.
            Point point = start > 1 ? new Line(points.get(start - 2), points.get(start)).getCenter() : points.get(0);
            tracer.moveTo(point.x, point.y);
        }

        for(int i = 1; i < size; i += 3){
            if(i + 3 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                Point p3 = points.get(i + 3);

                Point m2 = new Line(p1, p3).getCenter();
                p2.x = m2.x;
                p2.y = m2.y;
                // For 13 points with lag 1 only i=7 passes, drawing one cubic that ends on the new
                // points[9], while points 10 to 12 stay out of the path.
                if(i >= start) {
                    tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
                }
            }
        }

        pt.set(tracer);
    }

    /**
     * Up to 4 points become one primitive: nothing beyond moveTo for 1, then a line, a quad or a
     * cubic. Longer lists become a chain of cubics with a tail chosen by the remainder. It leaves
     * the points unchanged.
     */
    public static void smooth(List<Point> points, PathTracer pt){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size == 0) return;
        Point p0 = points.get(0);
        tracer.moveTo(p0.x, p0.y);
        if(size == 1){

        } else if(size == 2){
            p0 = points.get(1);
            tracer.lineTo(p0.x, p0.y);
        } else if(size == 3){
            Point p1 = points.get(1);
            Point p2 = points.get(2);
            tracer.quadTo(p1.x, p1.y, p2.x, p2.y);
        } else if(size == 4){
            Point p1 = points.get(1);
            Point p2 = points.get(2);
            Point p3 = points.get(3);
            tracer.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
        } else {
            // q - 2 full cubics come from the loop, and r selects the tail. For 8 points n is 9, q
            // is 3 and r is 0, so one loop cubic ends between points 2 and 4, and the r == 0 tail
            // starts with point 4 as control.
            int n = size + 1;
            int q = n / 3;
            int r = n % 3;
            for(int i = 0; i < q - 2; i++){
                // Each iteration uses t+1 and t+2 as controls and t+4 only for the end midpoint,
                // so points at multiples of 3 above zero are never part of the path.
                int t = i * 3;
                Point p1 = points.get(t + 1);
                Point p2 = points.get(t + 2);
                Point p3 = points.get(t + 4);
                Point m = new Line(p2, p3).getCenter();
                tracer.cubicTo(p1.x, p1.y, p2.x, p2.y, m.x, m.y);
            }
            // Each tail starts with its control at index 3(q-2)+1, the point the previous midpoint
            // led toward, so the join stays straight. For 8, 9 or 10 points that index is 4.
            if(r == 0){
                Point p1 = points.get(size - 4);
                Point p2 = points.get(size - 2);
                Point p3 = points.get(size - 1);
                Point m = new Line(p1, p2).getCenter();
                tracer.quadTo(p1.x, p1.y, m.x, m.y);
                tracer.quadTo(p2.x, p2.y, p3.x, p3.y);
            } else if(r == 1){
                p0 = points.get(size - 5);
                Point p1 = points.get(size - 4);
                Point p2 = points.get(size - 2);
                Point p3 = points.get(size - 1);
                Point m = new Line(p1, p2).getCenter();
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, m.x, m.y);
                tracer.quadTo(p2.x, p2.y, p3.x, p3.y);
            } else if(r == 2){
                p0 = points.get(size - 6);
                Point p1 = points.get(size - 5);
                Point p2 = points.get(size - 3);
                Point p3 = points.get(size - 2);
                Point p4 = points.get(size - 1);
                Point m = new Line(p1, p2).getCenter();
                tracer.cubicTo(p0.x, p0.y, p1.x, p1.y, m.x, m.y);
                tracer.cubicTo(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
            }
        }
        pt.set(tracer);
    }

    /**
     * Lists of fewer than 3 points come back as the same object. Otherwise it returns a new list
     * of 3 * size - 4 entries, so 3 points give 5 and 4 give 8. The original Point objects are
     * shared with the input, not copied.
     */
    protected static List<Point> getPnPoints(List<Point> points){
        if(points.size() < 3) return points;
        List<Point> pnPoints = new ArrayList<>();
        pnPoints.add(points.get(0));
        for(int i = 0; i < points.size() - 1; i++){
            if(i + 2 < points.size()){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                Line l0 = new Line(p0, p1);
                Line l1 = new Line(p1, p2);
                Line l2 = new Line(p0, p2);
                // Both handles lie along the chord p0-p2, through p1. Each is 10 percent as long
                // as the segment on its side: n0 goes the opposite way to the chord angle, n1 goes
                // the same way.
                float a = l2.getAngle();
                float l0l = l0.getLength() * 0.1f;
                float l1l = l1.getLength() * 0.1f;
                Point n0 = new Point((float)(p1.x + l0l * Math.cos(a + Math.PI)), (float)(p1.y + l0l * Math.sin(a + Math.PI)));
                Point n1 = new Point((float)(p1.x + l1l * Math.cos(a)), (float)(p1.y + l1l * Math.sin(a)));
                pnPoints.add(n0);
                pnPoints.add(p1);
                pnPoints.add(n1);
            }
        }
        pnPoints.add(points.get(points.size() - 1));
        return pnPoints;
    }

    /**
     * Has no size check, so an empty list still calls set with an empty tracer, unlike the other
     * routines that return early.
     */
    public static void linear(List<Point> points, PathTracer tracer) {
        PathTracer tracer2 = new PathTracer();
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (i == 0) {
                tracer2.moveTo(point.x, point.y);
            } else {
                tracer2.lineTo(point.x, point.y);
            }
        }
        tracer.set(tracer2);
    }

    /**
     * Delegates to the Path-based quadSmooth as an open curve.
     */
    public static void quadSmooth2(List<Point> points, PathTracer tracer){
        quadSmooth(points, tracer, false);
    }

    /**
     * Writes nothing back to the points. Only odd indices serve as controls, and other points are
     * read only as midpoint partners or as the final end. Two points give a plain line, since the
     * loop then draws nothing.
     */
    public static void quadSmooth(List<Point> points, PathTracer pt, boolean closed){
        Path path = new Path();
        int size = points.size();
        if(size < 2) return;
        if(size == 2) {
            Point p0 = points.get(0);
            Point p1 = points.get(1);
            path.moveTo(p0.x, p0.y);
            path.lineTo(p1.x, p1.y);
        } else {
            Point p0 = points.get(0);
            path.moveTo(p0.x, p0.y);
        }
        // Open curves stop at size-2, so the else branch never runs and the path ends at a
        // midpoint. For 5 points, open ends between points 1 and 3, while closed adds a quad with
        // control 3 to point 4.
        for(int i = 1; i < size + (closed ? 0 : -2); i += 2){
            if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 2);
                Point m = new Line(p0, p1).getCenter();
                path.quadTo(p0.x, p0.y, m.x, m.y);
            } else if(i + 1 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                path.quadTo(p0.x, p0.y, p1.x, p1.y);
            }
        }
        pt.set(path);
    }

    /**
     * Same walk as the Path-based quadSmooth but with straight lines, giving a polyline from each
     * odd point to the midpoint ahead of it.
     */
    public static void noSmooth(List<Point> points, PathTracer pt, boolean closed){
        Path path = new Path();
        int size = points.size();
        if(size < 2) return;
        if(size == 2) {
            Point p0 = points.get(0);
            Point p1 = points.get(1);
            path.moveTo(p0.x, p0.y);
            path.lineTo(p1.x, p1.y);
        } else {
            Point p0 = points.get(0);
            path.moveTo(p0.x, p0.y);
        }
        for(int i = 1; i < size + (closed ? 0 : -2); i += 2){
            if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 2);
                Point m = new Line(p0, p1).getCenter();
                path.lineTo(p0.x, p0.y);
                path.lineTo(m.x, m.y);
            } else if(i + 1 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                path.lineTo(p0.x, p0.y);
                path.lineTo(p1.x, p1.y);
            }
        }
        pt.set(path);
    }

    public static void quadSmooth3(List<Point> points, PathTracer pt, boolean closed){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        if(size < 2) return;
        if(size == 2) {
            Point p0 = points.get(0);
            Point p1 = points.get(1);
            tracer.moveTo(p0.x, p0.y);
            tracer.lineTo(p1.x, p1.y);
        } else {
            Point point = points.get(0);
            tracer.moveTo(point.x, point.y);
        }
        for(int i = 1; i < size + (closed ? 0 : -2); i += 2){
            if(i + 2 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                Point p2 = points.get(i + 2);
                Line line = new Line(p0, p2);
                // project the middle point perpendicularly onto the line p0-p2
                double a = line.getAngle() + Math.PI / 2;
                // The 10-unit offset only fixes the direction of line2, which runs perpendicular
                // to the chord through p1.
                Point p3 = new Point((float) (p1.x + Math.cos(a) * 10), (float) (p1.y + Math.sin(a) * 10));
                Line line2 = new Line(p1, p3);
                Point m = line2.intersectsAt(line);
                // When intersectsAt returns null, the chord's centre stands in for the projection.
                if(m == null) m = line.getCenter();
                // The ratio is the distance from p0 over the chord length. A projection 20 percent
                // along the chord becomes the point at t 0.3, and one at 90 percent becomes the
                // point at t 0.7.
                float l1 = new Line(p0, m).getLength() / line.getLength();
                if(l1 < 0.3f){
                    m = line.getPointAtT(0.3f);
                } else if(l1 > 0.7f){
                    m = line.getPointAtT(0.7f);
                }
                // m always lies on the line p0-p2, and p2 is the next control, so consecutive
                // quads join on a straight line.
                tracer.quadTo(p0.x, p0.y, m.x, m.y);
            } else if(i + 1 < size){
                Point p0 = points.get(i);
                Point p1 = points.get(i + 1);
                tracer.quadTo(p0.x, p0.y, p1.x, p1.y);
            }
        }
        pt.set(tracer);
    }

    /**
     * Every point is a knot that the curve passes through, with one cubic per pair of neighbours.
     * It needs at least two points, because fewer make the array indexing throw.
     */
    public static void knotSmooth(List<Point> points, PathTracer pt){
        PathTracer tracer = new PathTracer();
        int size = points.size();
        float[] px = new float[size];
        float[] py = new float[size];
        for(int i = 0; i < size; i++){
            Point p = points.get(i);
            px[i] = p.x;
            py[i] = p.y;
        }
        List<float[]> xc = computeControlPoints(px);
        List<float[]> yc = computeControlPoints(py);
        tracer.moveTo(px[0], py[0]);
        float[] p1x = xc.get(0);
        float[] p1y = yc.get(0);
        float[] p2x = xc.get(1);
        float[] p2y = yc.get(1);
        for(int i = 0; i < size - 1; i++){
            tracer.cubicTo(p1x[i], p1y[i], p2x[i], p2y[i], px[i + 1], py[i + 1]);
        }
        pt.set(tracer);
    }

    public static void knotSmooth(List<Point> points_, PathTracer pt, int trim){
        PathTracer tracer = new PathTracer();
        List<Point> points = new ArrayList<>();
        // Keeps indices 0, 3, 6 and so on, so 10 input points give 4 knots, and trim 1 then leaves
        // 3.
        for(int i = 0; i < points_.size(); i += 3){
            points.add(points_.get(i));
        }
        int size = points.size() - trim;
        // Fewer than 3 remaining knots return early, leaving the caller's path unchanged.
        if(size <= 2) return;
        float[] px = new float[size];
        float[] py = new float[size];
        for(int i = 0; i < size; i++){
            Point p = points.get(i);
            px[i] = p.x;
            py[i] = p.y;
        }
        List<float[]> xc = computeControlPoints(px);
        List<float[]> yc = computeControlPoints(py);
        tracer.moveTo(px[0], py[0]);
        float[] p1x = xc.get(0);
        float[] p1y = yc.get(0);
        float[] p2x = xc.get(1);
        float[] p2y = yc.get(1);
        for(int i = 0; i < size - 1; i++){
            tracer.cubicTo(p1x[i], p1y[i], p2x[i], p2y[i], px[i + 1], py[i + 1]);
        }
        pt.set(tracer);
    }

    /**
     * Works on one coordinate axis. It returns first controls p1 and second controls p2, each with
     * one entry per segment. Consecutive cubics then share first and second derivatives at
     * interior knots, and the second derivative is zero at both ends.
     */
    public static List<float[]> computeControlPoints(float[] knots) {
        int n = knots.length - 1;
        float[] p1 = new float[n];
        float[] p2 = new float[n];
        float[] a = new float[n];
        float[] b = new float[n];
        float[] c = new float[n];
        float[] r = new float[n];
        // The first row encodes a zero second derivative at knots[0], after substituting p2[0] = 2
        // * knots[1] - p1[1].
        a[0] = 0;
        b[0] = 2;
        c[0] = 1;
        r[0] = knots[0] + 2 * knots[1];

        // internal
        for(int i = 1; i < n - 1; ++i) {
            // Each interior row equates second derivatives at knots[i] between the two cubics that
            // meet there.
            a[i] = 1;
            b[i] = 4;
            c[i] = 1;
            r[i] = 4 * knots[i] + 2 * knots[i + 1];
        }

        //last
        a[n - 1] = 2;
        // The last row folds in the zero second derivative at knots[n].
        b[n - 1] = 7;
        c[n - 1] = 0;
        r[n - 1] = 8 * knots[n - 1] + knots[n];

        //solve Ax=b with the Thomas algorithm
        for (int i = 1; i < n; i++){
            // Each row is strictly diagonally dominant, since 2 > 1, 4 > 2 and 7 > 2, so
            // elimination without pivoting never divides by zero.
            float m = a[i]/b[i-1];
            b[i] = b[i] - m * c[i - 1];
            r[i] = r[i] - m * r[i - 1];
        }
        p1[n - 1] = r[n - 1]/b[n - 1];
        for (int i = n - 2; i >= 0; --i) {
            p1[i] = (r[i] - c[i] * p1[i + 1]) / b[i];
        }
        // we have p1, now compute p2
        for (int i = 0; i < n -1; i++){
            // This places each knot midway between the second control before it and the first
            // control after it, giving matching tangents.
            p2[i] = 2 * knots[i+1] - p1[i + 1];
        }
        p2[n-1] = 0.5f * (knots[n] + p1[n - 1]);
        // For knots 0, 3, 6, elimination gives b[1] 6 and r[1] 24. So p1 is 1 and 4, and p2 is 2
        // and 5, which yields evenly spaced controls on a straight line.
        List<float[]> controlPoints = new ArrayList<>();
        controlPoints.add(p1);
        controlPoints.add(p2);
        return controlPoints;
    }
}
