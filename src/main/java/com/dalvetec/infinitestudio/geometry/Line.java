/*
 * Models a 2D segment by its end points and caches the slope m and intercept b of its supporting
 * line; init recomputes both whenever the end points change, and vertical segments get slope
 * ±10000. Instance methods derive angle, length, intersection, snapping and closest points from
 * these fields, several of them by sampling an Android Path through PathMeasure. Both cut methods
 * split the segment and reuse this object as the last piece, so anyone holding it sees it shrink.
 * Static helpers cover distances, polar projection and angle snapping in degrees.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class Line {

    /**
     * End points; code that assigns them directly must call init afterwards, since m and b are set
     * only there and intersectsAt, getYfromX and getXfromY read the cached values.
     */
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float m;
    /**
     * Y-intercept of the supporting line, so y = m*x + b.
     */
    public float b;

    public Line(float x1, float y1, float x2, float y2) {
        super();
        init(x1, y1, x2, y2);
    }


    public Line(Point p1, Point p2) {
        super();
        init(p1, p2);
    }

    public void init(float x1, float y1, float x2, float y2){
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.m = getSlope();
        // Must come after the m assignment because getYIntercept reads the field m rather than
        // computing a fresh slope.
        this.b = getYIntercept();
    }

    public void init(Point p1, Point p2){
        this.x1 = p1.x;
        this.x2 = p2.x;
        this.y1 = p1.y;
        this.y2 = p2.y;
        this.m = getSlope();
        this.b = getYIntercept();
    }

    /**
     * Returns the direction from (x1,y1) to (x2,y2) in radians within [0, 2π): atan gives (-π/2,
     * π/2), and the checks below move it into the quadrant chosen by the signs of dx and dy; e.g.
     * (0,0)→(-1,1) gives m = -1, atan = -π/4, plus π = 3π/4. A zero-length segment returns 0.
     */
    public float getAngle() {
        float a = (float) (Math.atan(m));

        if (m == Float.POSITIVE_INFINITY)
            return (float) (Math.PI / 2);
        if (m == Float.NEGATIVE_INFINITY)
            return (float) (3 * Math.PI / 2);
        if (x1 == x2 && y1 == y2)
            return 0;

        if (x2 - x1 == 0 && y2 - y1 > 0)
            a = (float) (Math.PI / 2);
        if (x2 - x1 == 0 && y2 - y1 < 0)
            a = (float) (3 * Math.PI / 2);
        if (y2 - y1 == 0 && x2 - x1 < 0)
            a = (float) (Math.PI);
        if (x2 - x1 < 0 && y2 - y1 > 0 && a < 0)
            a += Math.PI;
        if (x2 - x1 < 0 && y2 - y1 < 0 && a > 0)
            a += Math.PI;
        if (x2 - x1 > 0 && y2 - y1 < 0 && a < 0)
            a += 2 * Math.PI;

        return a;
    }

    public float getLength() {
        return (float) (Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2)));
    }

    public float getSlope() {
        // Vertical segments return ±10000 by the direction of y instead of dividing by zero; a
        // zero-length segment counts as upward and gets 10000.
        if ((x2 == x1) && (y2 - y1) >= 0) {
            return 10000.f;
        }
        if ((x2 == x1) && (y2 - y1) < 0) {
            return -10000.f;
        }
        return (y2 - y1) / (x2 - x1);
    }

    public float getYIntercept() {
        return y1 - (m * x1);
    }

    public boolean isParallel(Line line2) {
        // Exact float comparison of cached slopes, so slopes differing only by rounding count as
        // not parallel.
        return (line2.m == m);
    }

    public boolean isPerpendicular(Line line2) {
        // The last two clauses pair a horizontal line with a vertical one, which the first clause
        // misses because vertical slopes are stored as ±10000.
        return (line2.m == -1 / m) || (m == 0 && line2.x1 == line2.x2) || (line2.m == 0 && x1 == x2);
    }

    public Point intersectsAt(Line line2) {
        if (isParallel(line2))
            return null;

        // Solves m*x + b = m2*x + b2 for x; a vertical line takes part through its ±10000 slope.
        float intx = ((line2.b - b) / (m - line2.m));
        float inty = intx * m + b;

        return new Point(intx, inty);
    }

    public Point getCenter() {
        return new Point(x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2);
    }

    public float getYfromX(float x) {
        return (float) (m * x + b);
    }

    public float getXfromY(float y) {
        // For a horizontal line m is 0, so the float division gives an infinite or NaN result.
        return (y - b) / m;
    }

    public void draw(Canvas canvas, Paint paint){
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public String toString() {
        return "{ " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + " }" + "\nSlope = " + m + "\nAngle = "
                + getAngle() + "\nY = " + m + "X + " + b;
    }

    // Distance from the point to the infinite line through the segment's end points
    public static float distanceFromLine(Line l1, Point p1){
        float x1 = l1.x1;
        float y1 = l1.y1;
        float x2 = l1.x2;
        float y2 = l1.y2;
        float x3 = p1.x;
        float y3 = p1.y;
        float px = x2 - x1;
        float py = y2 - y1;
        float dx = x3 - x1;
        float dy = y3 - y1;
        float pointDistSq = (float) (Math.pow(dx, 2) + Math.pow(dy, 2));
        float lineLengthSq = (float) (Math.pow(px, 2) + Math.pow(py, 2));
        double dotSquared = Math.pow(px * dx + py * dy, 2);
        // Pythagoras: squared point distance minus the squared projection onto the direction; e.g.
        // line (0,0)-(4,0), point (2,3): 13 - 64/16 = 9, result 3. A zero-length segment gives
        // 0/0, NaN.
        return (float) Math.sqrt(pointDistSq - dotSquared / lineLengthSq);
    }

    // Moves the point onto the line
    public static void snap(Line line, Point point) {
        float int_x = -1;
        float int_y = -1;
        // Axis-aligned segments move only one coordinate, by a whole number truncated toward zero;
        // e.g. line x = 5.7 and point.x = 2.3 give int_x 5, difference 2, point.x 4.3.
        if (line.x1 == line.x2) {
            int_x = (int) line.x1;
            int difference = (int) (int_x - point.x);
            point.x += difference;
        } else if (line.y1 == line.y2) {
            int_y = (int) line.y1;
            int difference = (int) (int_y - point.y);
            point.y += difference;
        } else {
            // Builds a short perpendicular through the point, its far end ten units away with
            // coordinates truncated to int, and intersects it with the line.
            double radians = (float) (line.getAngle() + Math.PI/2); // perpendicular to the line
            double x = point.x + 10 * Math.cos(radians);
            double y = point.y + 10 * Math.sin(radians);
            Point intersection = line.intersectsAt(new Line(point.x, point.y, (int) x, (int) y));
            // Null only when the two cached slopes are equal; the point is then left where it was.
            if (intersection != null){
                int xDifference = (int) (intersection.x - point.x);
                int yDifference = (int) (intersection.y - point.y);
                point.x += xDifference;
                point.y += yDifference;
            }
        }
    }

    /**
     * Each t is a fraction of the original segment and ts should increase; each piece runs from
     * the previous cut point to the point at t. E.g. cut(0.5) on (0,0)-(10,0) returns (0,0)-(5,0)
     * and then this, now (5,0)-(10,0). With no arguments the list holds only this, unchanged.
     */
    public List<Line> cut(float... ts) {
        List<Line> lines = new ArrayList<Line>();
        float x1 = this.x1;
        float y1 = this.y1;
        for (Float t : ts) {
            float x2 = this.x1 + (this.x2-this.x1)*t;
            float y2 = this.y1 + (this.y2-this.y1)*t;
            lines.add(new Line(x1, y1, x2, y2));
            x1 = x2;
            y1 = y2;
        }
        // Outside the loop x2 and y2 are this object's fields, so this becomes the last piece from
        // the final cut point to the original end.
        init(x1, y1, x2, y2);
        lines.add(this);
        return lines;
    }

    /**
     * Samples the segment every step units of arc length, then the end point, and keeps the
     * nearest sample; step must be positive or the loop never ends. Ties keep the earlier sample.
     */
    public Point getClosestPoint(Point point, float step){
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();

        float[] position = new float[2];
        float prevDiff = -1;
        float incrPosition = 0;

        Point minP = null;
        while(incrPosition < length){

            measure.getPosTan(incrPosition, position, null);

            float diff = (float)(Math.sqrt(Math.pow(position[0] - point.x, 2) +
                    Math.pow(position[1] - point.y, 2)));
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

        float diff = (float)(Math.sqrt(Math.pow(position[0] - point.x, 2) +
                Math.pow(position[1] - point.y, 2)));
        if(minP == null){
            minP = new Point(position[0], position[1]);
        }else if(diff < prevDiff){
            minP = new Point(position[0], position[1]);
        }

        return minP;
    }

    /**
     * Same sampling as getClosestPoint with a fixed step of 5, but records the arc position, then
     * cuts there; this object becomes the piece after the cut.
     */
    public List<Line> cut(Point p) {

        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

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

            incrPosition += 5;
        }

        measure.getPosTan(length, position, null);

        float diff = (float)(Math.sqrt(Math.pow(position[0] - p.x, 2) +
                Math.pow(position[1] - p.y, 2)));
        if(prevDiff < 0 || diff < prevDiff){
            savePosition = length;
        }

        // A closest end point gives fraction 1 and leaves this with zero length; a zero-length
        // segment gives 0/0, NaN.
        float fraction = savePosition/length;

        return cut(fraction);
    }

    /**
     * Sign of the cross product (b-a)×(c-a). For collinear points it returns -1 when c lies behind
     * a, 1 when c lies beyond b, and 0 when c lies on segment ab.
     */
    int ccw(Point a, Point b, Point c){

        float area = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
        if(area > 0)
            return 1;
        else if(area < 0)
            return -1;
        else{
            if((b.x - a.x)*(c.x - a.x) < 0 || (b.y - a.y)*(c.y - a.y) < 0){
                return -1;
            }
            if((Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2)) < ((Math.pow(c.x - a.x, 2) +
                    Math.pow(c.y - a.y, 2)))){
                return 1;
            }
            return 0;
        }

    }

    public boolean intersectSegments(Line other){
        return intersectSegments(this, other);
    }

    boolean intersectSegments(Line line1, Line line2){
        Point p1 = new Point(line1.x1, line1.y1);
        Point p2 = new Point(line1.x2, line1.y2);
        Point p3 = new Point(line2.x1, line2.y1);
        Point p4 = new Point(line2.x2, line2.y2);
        // True when each segment's end points are not strictly on the same side of the other;
        // touching and collinear overlap count as intersecting.
        if (ccw(p1,p2,p3) * ccw(p1,p2,p4)<=0 && ccw(p3,p4,p1) * ccw(p3,p4,p2)<=0)
            return true;
        else
            return false;
    }

    /**
     * Linear interpolation: t = 0 gives the start, 1 the end, values outside extrapolate.
     */
    public Point getPointAtT(float t){
        return new Point(x1 + (x2-x1)*t, y1 + (y2-y1)*t);
    }

    public Line copy(){
        return new Line(x1, y1, x2, y2);
    }

    /**
     * Samples at whole units of length, t = i/length for i from 0 to floor(length), so the end
     * point is included only when the length is an integer; the first sample is always accepted.
     */
    public Point getClosestPoint(Point p_i){
        float length = getLength();
        Point prevP = null;
        float prevDiff = 20;
        for(int i = 0; i <= length; i++){
            Point p = getPointAtT((float)i/length);
            float diff = UsefulMethods.dist(p_i.x, p_i.y, p.x, p.y);
            if(prevP == null || diff < prevDiff){
                prevDiff = diff;
                prevP = p;
            }
        }
        return prevP;
    }

    /**
     * Like getClosestPoint but accepts only samples strictly closer than threshold; returns null
     * when none is.
     */
    public Point getClosestPointWithinThreshold(Point p_i, float threshold){
        float length = getLength();
        Point prevP = null;
        float prevDiff = threshold;
        for(int i = 0; i <= length; i++){
            Point p = getPointAtT((float)i/length);
            float diff = UsefulMethods.dist(p_i.x, p_i.y, p.x, p.y);
            if(diff < prevDiff){
                prevDiff = diff;
                prevP = p;
            }
        }
        return prevP;
    }

    /**
     * Passes copies of both end points to Point.transform, then init recomputes m and b from the
     * results.
     */
    public void transform(Matrix matrix){
        Point p1 = new Point(x1, y1);
        Point p2 = new Point(x2, y2);
        p1.transform(matrix);
        p2.transform(matrix);
        init(p1, p2);
    }

    /**
     * Point at distance l from p in direction r radians.
     */
    public static Point project(Point p, float l, float r){
        return new Point(p.x + l * (float)Math.cos(r), p.y + l * (float)Math.sin(r));
    }

    public static float dist(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x*x + y*y);
    }

    /**
     * Works in degrees and returns a correction to add to rotation, not a new angle; 0 when
     * rotation is exactly on a snap angle or outside every snap window.
     */
    public static float snapAngle(float rotation, float strength, int angleSteps, float falloff) {
        while (rotation < 0) {
            rotation += 360;
        }
        while (rotation > 360) {
            rotation -= 360;
        }
        float angle = 360f/ (((float) angleSteps));
        // Half-width of the snap window around each multiple of angle.
        float sus = angle*strength/2;
        float difference = 0;
        float actualAngle = 0;
        // offset from the snapped angle relative to the snap range
        float offset = 0;
        // Runs to angleSteps inclusive so 360 is a candidate too; the first multiple within the
        // window wins.
        diffLoop: for(int i = 0; i < angleSteps + 1; i ++){
            float a = i * angle;
            difference = rotation - a;
            if(Math.abs(difference) < sus){
                actualAngle = a;
                offset = difference / sus;
                break diffLoop;
            }
        }
        if(offset != 0){
            difference = actualAngle - rotation;
            float weight = 1 - falloff;
            // Inside half the window the offset is zeroed, giving a full snap; e.g. 4 steps,
            // strength 0.5: window 22.5, rotation 100 gives offset 0.44 and returns -10.
            if(offset > 0 && offset < 0.5f){
                offset = 0;
            }else if(offset < 0 && offset > -0.5f){
                offset = 0;
            }
            // Farther out the correction fades: rotation 110 gives offset 0.89 and, with falloff
            // 0, -20*0.11 ≈ -2.2.
            float weight2 = 1 - Math.abs(offset);
            return (float) (difference * Math.pow(weight2, weight));
        }
        return 0;
    }

    public static float length(float x1, float y1, float x2, float y2){
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) +
                Math.pow(y2 - y1, 2));
    }

    /**
     * Radians in (-π, π] from atan2, unlike the [0, 2π) range of getAngle.
     */
    public static float angle(float x1, float y1, float x2, float y2){
        return (float)(Math.atan2(y2-y1, x2-x1));
    }

    /**
     * Signed difference in degrees brought into [-180, 180]; e.g. source 350, target 10: -340
     * becomes 20.
     */
    public static float getDifferenceAngle(double source, double target) {
        double difference = (target - source);
        while (difference < -180) difference += 360;
        while (difference > 180) difference -= 360;
        return (float)difference;
    }

}
