/*
 * Rebuilds the caller's points into one flat array of three-point groups (start, control, end),
 * using one of three layouts. interpolate then finds the group whose x range holds time/duration
 * and evaluates that group as a quadratic curve, scaled by change. The quad layout splits each
 * four-point group into two groups joined at a shared midpoint. The smooth layout treats inner
 * points as controls and puts the joins halfway between them. The setters store their values and
 * return the same instance.
 */
package com.dalvetec.infinitestudio.interpolators;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;

import java.io.BufferedWriter;
import java.io.IOException;

public class CustomBezierInterpolator implements Interpolator {

    public enum Type{TRI, QUAD, SMOOTH};

    Point[] points_ = null;
    float delay_ = 0, preArrive_ = 0;
    int loops_ = 0, loopsCount_ = 0;
    boolean reverse_ = false;
    Interpolator transform__ = new LinearInterpolator();

    public CustomBezierInterpolator(Point[] points, Type type){

        //tri-ness
        if(type == Type.TRI){
            // Pads to a multiple of three by repeating the last point: 7 points get 2 copies,
            // giving 9. When no padding is needed, the caller's array itself is kept.
            int remainder = points.length%3;
            if(remainder != 0){ //needs padding
                int padding = 3-remainder;
                Point[] paddedPoints = new Point[points.length + padding] ;
                System.arraycopy(points, 0, paddedPoints, 0, points.length);
                for(int i = 0; i < padding; i++){ //add padding
                    paddedPoints[points.length+i] = paddedPoints[points.length-1];
                }
                points_ = paddedPoints;
            }else{
                points_ = points;
            }
        }
        //quad-ness
        else if(type == Type.QUAD){
            // Same padding as the tri case, but to a multiple of four.
            int remainder = points.length%4;
            if(remainder != 0){ //needs padding
                int padding = 4-remainder;
                Point[] paddedPoints = new Point[points.length + padding] ;
                System.arraycopy(points, 0, paddedPoints, 0, points.length);
                for(int i = 0; i < padding; i++){ //add padding
                    paddedPoints[points.length+i] = paddedPoints[points.length-1];
                }
                points_ = paddedPoints;
            }else{
                points_ = points;
            }
            //translate quad points to tri points
            Point[] translatedPoints = new Point[points_.length+(points_.length/2)];
            for(int i = 0; i < translatedPoints.length; i+=6){
                translatedPoints[i] = points_[i-((i/3))];
                translatedPoints[i+1] = points_[(i+1)-((i+1)/3)];
                translatedPoints[i+2] = new Point(points_[(i+1)-((i+1)/3)].x+((points_[(i+3)-((i+3)/3)].x-points_[(i+1)-((i+1)/3)].x)/2f), points_[(i + 1) - ((i + 1) / 3)].y + ((points_[(i + 3) - ((i + 3) / 3)].y - points_[(i + 1) - ((i + 1) / 3)].y) / 2f));
                translatedPoints[i+3] = translatedPoints[i+2]; //shared midpoint
                translatedPoints[i+4] = points_[(i+3)-((i+3)/3)];
                translatedPoints[i+5] = points_[(i+4)-((i + 4) / 3)];
            }
            points_ = translatedPoints;
        }
        //smooth-ness
        else if(type == Type.SMOOTH){
            // The first two points, the last two points and every inner point are kept, and
            // midpoints are inserted between inner points as the joins. Five points give p0 p1
            // m12, m12 p2 m23, m23 p3 p4. At least three points are needed, and three pass through
            // as one group; with two or fewer, the array is empty or has a negative size, and
            // construction throws.
            Point[] translatedPoints = new Point[(points.length-3)*3+3];
            translatedPoints[0] = points[0];
            for(int i = 0; i < translatedPoints.length; i++){
                if(i == 0 || i == 1){ //first point
                    translatedPoints[i] = points[i];
                    continue;
                }
                if(i == translatedPoints.length-1){ //end point
                    translatedPoints[i] = points[points.length-1];
                    continue;
                }
                if(i == translatedPoints.length-2){ //penultimate point
                    translatedPoints[i] = points[points.length-2];
                    continue;
                }
                if((i+1)%3 == 2){ //on the line of control points
                    translatedPoints[i] = points[1+(i-1)/3];
                    continue;
                }
                //create control point
                int start = 1+(i-1)/3;
                int end = 2+(i-1)/3;
                if(end > points.length-1) end = points.length-1;
                translatedPoints[i] = new Point(points[start].x+((points[end].x-points[start].x)/2f), points[start].y+((points[end].y-points[start].y)/2f));
            }
            points_ = translatedPoints;
        }

    }

    public float interpolate(float change, float time, float duration){
        float tMin = 0;
        float tMax = 0;
        float xMin = 0;
        float xMax = 0;
        float yMin = 0;
        float yMax = 0;
        //find the segment containing the current progress
        for(int i = 2; i < points_.length; i+=3){
            // Progress exactly on a segment boundary takes the first segment that contains it.
            if(time/duration <= points_[i].x && time/duration >= points_[i-2].x){
                // The names do not match the values: tMin, tMax and yMin hold the x of start,
                // control and end, while xMin, xMax and yMax hold their y.
                tMin = points_[i-2].x;
                xMin = points_[i-2].y;
                xMax = points_[i-1].y;
                tMax = points_[i-1].x;
                yMin = points_[i].x;
                yMax = points_[i].y;
                break;
            }
        }
        // v is the progress taken linearly across the segment's x range, not found by solving the
        // curve for x. If no segment holds the progress, every bound stays zero and this
        // denominator is zero.
        float v = ((time/duration)-tMin)/(yMin-tMin);
        float y = xMin + ((xMax-xMin)*v);
        // Joins the points that lie v of the way along each leg from start to control and from
        // control to end, as in de Casteljau's construction. The result adds the length scaled by
        // v and by the sine of the line's angle to y.
        Line l = new Line(tMin + ((tMax-tMin)*v), y, tMax + ((yMin-tMax)*v), xMax + (v*(yMax-xMax)));
        return (float) (y + (l.getLength()*((time/duration)-tMin)/(yMin-tMin))*Math.sin(l.getAngle()))*change;
    }

    @Override
    public CustomBezierInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public CustomBezierInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public CustomBezierInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public CustomBezierInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public CustomBezierInterpolator setTransform(Interpolator transform) {
        transform__ = transform;
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return null;
    }

    @Override
    public void save(BufferedWriter bw) throws IOException {

    }

    @Override
    public int getType() {
        return 0;
    }
}
