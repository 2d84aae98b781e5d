/*
 * Lets the user lay down a quadratic curve guide by dragging, reshape it with on-screen handles,
 * chain a new segment from its end, and pull strokes onto it. Touch events run through onDown,
 * onMove and onUp in that order: onDown hit-tests the handles from getControlPoints and sets
 * adjustCase, onMove applies the drag to startPoint, throughPoint or endPoint according to that
 * case, and onUp ends the gesture. getPath builds the curve from throughPoint, which
 * QuadraticBezier converts into a control point, and puts the saved previous segment in lastStart
 * and lastMid in front of it when one exists. getAdjustedB applies the lock that keeps a chained
 * join smooth and is shared by drawing, hit-testing and snapping, while getJSON and load store the
 * same fields.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.geometry.QuadraticBezier;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickCurveGuide extends Guide {

    /**
     * Values for adjustCase: onMove uses them to pick which stored point a drag changes, and draw
     * uses them to highlight the handle in use.
     */
    private static final int NONE = 0;
    private static final int CREATE = 1;
    private static final int START_POINT = 2;
    private static final int MID_POINT = 3;
    private static final int END_POINT = 4;
    private static final int NEXT = 5;
    private static final int LOCK = 6;

    Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float prevX, prevY;
    private boolean active = false;
    /**
     * Points of the current segment in world space; throughPoint is not itself the control point
     * but is turned into one by QuadraticBezier.getControlPointFromMaxPoint wherever the curve is
     * built.
     */
    Point startPoint = new Point(-1000, -1000);
    Point throughPoint = new Point(-1000, -1000);
    Point endPoint = new Point(-1000, -1000);
    private int adjustCase = NONE;

    public QuickCurveGuide() {
        super();

        fill.setColor(Color.WHITE);

        // Each drawable is bounded by knobSize around its own origin so drawControl can place and
        // rotate it; the SRC_IN filters below keep each icon's shape but paint it white.
        nextDrawable = Main.res.getDrawable(R.drawable.scale_in);
        nextDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);

        lockDrawable = Main.res.getDrawable(R.drawable.lock);
        lockDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        unlockedDrawable = Main.res.getDrawable(R.drawable.lock_outline);
        unlockedDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);

        nextDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        lockDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        unlockedDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    /**
     * down makes a repeated onDown return the earlier result without hit-testing again, until
     * onMove, onUp or transform clears it; out records whether a CREATE drag has left the touch
     * radius.
     */
    private boolean down = false;
    private boolean out;
    @Override
    public boolean onDown(float x, float y) {
        if(down) return active;
        down = true;
        out = false;
        active = false;
        snapping = false;
        adjustCase = NONE;
        pathMeasure = null;
        // Hit-test order matters where handles overlap: index 1 (beside the through point), then 3
        // (past the end), 2 (other side of the through point), 0 (before the start) and 4 (the
        // chain arrow); the first within TOUCH_SIZE/zoom wins, and dividing by zoom keeps that
        // radius constant on screen.
        Point[] controlPoints = getControlPoints();
        float d = UsefulMethods.dist(x, y, controlPoints[MID_POINT].x, controlPoints[MID_POINT].y);
        float d2 = UsefulMethods.dist(x, y, controlPoints[START_POINT].x, controlPoints[START_POINT].y);
        float d3 = UsefulMethods.dist(x, y, controlPoints[0].x, controlPoints[0].y);
        float d4 = UsefulMethods.dist(x, y, controlPoints[4].x, controlPoints[4].y);
        float d5 = UsefulMethods.dist(x, y, controlPoints[1].x, controlPoints[1].y);
        if(d5 < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            // With a previous segment this handle is the lock toggle: a tap flips it in onUp,
            // while a drag past the touch radius turns into a through-point drag in onMove.
            adjustCase = (lastMid != null) ? LOCK : MID_POINT;
            this.move = false;
            active = true;
        }
        else if(d < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            active = true;
            adjustCase = END_POINT;
        } else if(d2 < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            active = true;
            adjustCase = MID_POINT;
        } else if(d3 < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            active = true;
            adjustCase = END_POINT;
            // Grabbing the start while a previous segment exists detaches it: the chain is dropped
            // and the gesture runs as CREATE, which draws a new straight curve once the finger
            // leaves the touch radius.
            if(lastMid != null) {
                adjustCase = CREATE;
                lastStart = null;
                lastMid = null;
                Line line = new Line(this.endPoint.x, this.endPoint.y, x, y);
                Point center = line.getCenter();
                throughPoint.x = center.x;
                throughPoint.y = center.y;
            }
            // Swapping the ends puts endPoint under the finger, so the END_POINT drag in onMove
            // keeps moving the handle that was touched even though it was the curve's start.
            Point temp = new Point(startPoint.x, startPoint.y);
            startPoint.x = this.endPoint.x;
            startPoint.y = this.endPoint.y;
            this.endPoint.x = temp.x;
            this.endPoint.y = temp.y;
            lock = false;
        } else if(d4 < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
            active = true;
            adjustCase = NEXT;
            // The chain arrow freezes the current segment as the previous one, storing its real
            // control point in lastMid. It then starts a straight segment from the old end to the
            // finger with the lock on, so getAdjustedB bends the new segment tangent to the frozen
            // one.
            Point p = getAdjustedB();
            Point through = QuadraticBezier.getControlPointFromMaxPoint(this.startPoint, p, this.endPoint);
            lastStart = new Point(startPoint.x, startPoint.y);
            lastMid = new Point(through.x, through.y);
            startPoint.x = this.endPoint.x;
            startPoint.y = this.endPoint.y;
            this.endPoint.x = x;
            this.endPoint.y = y;
            Line line = new Line(this.startPoint.x, this.startPoint.y, x, y);
            Point center = line.getCenter();
            lock = true;
            this.throughPoint.x = center.x;
            this.throughPoint.y = center.y;
        } else {
            // A touch away from every handle but near the curve starts snapping, which is not an
            // active gesture and hides the guide in draw; any other touch starts a new curve.
            if (snap(new Point(x, y))) {
                snapping = true;
            } else {
                active = true;
                adjustCase = CREATE;
            }
        }

        downX = x;
        downY = y;
        prevX = x;
        prevY = y;

        return active;
    }

    @Override
    public boolean onMove(float x, float y) {
        down = false;
        Point curr = new Point(x, y);
        // Deltas are taken from the previous event, not from downX/downY, so each case moves its
        // point by exactly the finger's motion since the last call.
        float diffX = x - prevX;
        float diffY = y - prevY;
        switch (adjustCase) {
            case NONE:
                break;
            case START_POINT:
                startPoint.x += diffX;
                startPoint.y += diffY;
                break;
            case MID_POINT:
                throughPoint.x += diffX;
                throughPoint.y += diffY;
                break;
            case END_POINT:
                this.endPoint.x += diffX;
                this.endPoint.y += diffY;
                break;
            case CREATE:
                // Until the finger travels more than the touch radius from downX/downY nothing
                // changes, so a short tap keeps the old curve; after that the curve is a straight
                // line from the down point to the finger, with throughPoint at its middle.
                if(out) {
                    this.endPoint.x = x;
                    this.endPoint.y = y;
                    Line line = new Line(this.startPoint, this.endPoint);
                    Point center = line.getCenter();
                    throughPoint.x = center.x;
                    throughPoint.y = center.y;
                } else {
                    float d = UsefulMethods.dist(downX, downY, x, y);
                    if (d > GuideLines.TOUCH_SIZE / Camera.getZoom()) {
                        lastMid = null;
                        lastStart = null;
                        this.startPoint.x = downX;
                        this.startPoint.y = downY;
                        this.endPoint.x = x;
                        this.endPoint.y = y;
                        Line line = new Line(this.startPoint, this.endPoint);
                        Point center = line.getCenter();
                        throughPoint.x = center.x;
                        throughPoint.y = center.y;
                        out = true;
                    }
                }
                break;
            case NEXT:
                this.endPoint.x = x;
                this.endPoint.y = y;
                Line line = new Line(this.startPoint, this.endPoint);
                Point center = line.getCenter();
                throughPoint.x = center.x;
                throughPoint.y = center.y;
                break;
            case LOCK:
                // Past the touch radius the lock tap becomes a through-point drag, and later moves
                // shift throughPoint by their deltas; onUp then no longer toggles.
                float d = UsefulMethods.dist(x, y, downX, downY);
                if(d > GuideLines.TOUCH_SIZE / Camera.getZoom()) {
                    this.move = false;
                    adjustCase = MID_POINT;
                }
                break;
        }
        prevX = x;
        prevY = y;
        return active;
    }

    @Override
    public boolean onUp() {
        down = false;
        snapping = false;
        if(!active) return false;

        // The adjusted point is read before lock flips, so unlocking keeps the shape shown while
        // locked; locking leaves throughPoint unchanged because getAdjustedB returns it as-is when
        // unlocked.
        if(adjustCase == LOCK && !this.move) {
            Point p = getAdjustedB();
            lock = !lock;
            this.throughPoint.x = p.x;
            this.throughPoint.y = p.y;
        }

        adjustCase = NONE;
        // The local copy lets this.active be cleared while still reporting whether this gesture
        // was handled.
        boolean active = this.active;
        this.active = false;
        return active;
    }

    private Drawable nextDrawable, lockDrawable, unlockedDrawable;

    @Override
    public void draw(Canvas canvas) {
        if(snapping) return;

        Point s = new Point(startPoint.x, startPoint.y);
        Point e = new Point(endPoint.x, endPoint.y);
        // getControlPoints must run before the chain arrow is drawn, because it sets nextLine,
        // whose angle rotates that arrow.
        Point[] controlPoints = getControlPoints();
        Path path = getPath();
        canvas.save();
        // The path is drawn in world space under the camera matrix, so its stroke width is divided
        // by zoom to stay constant on screen; the handles below are mapped to screen coordinates
        // instead and drawn after the matrix is restored.
        canvas.concat(Camera.getMatrix());
        Paint temp = new Paint(Paint.ANTI_ALIAS_FLAG);
        temp.set(GuideLines.paint);
        temp.setStrokeWidth(temp.getStrokeWidth() / Camera.getZoom());
        canvas.drawPath(path, temp);
        canvas.restore();
        Point p1 = new Point(controlPoints[0].x, controlPoints[0].y);
        Point p2 = new Point(controlPoints[1].x, controlPoints[1].y);
        Point p3 = new Point(controlPoints[2].x, controlPoints[2].y);
        Point p4 = new Point(controlPoints[3].x, controlPoints[3].y);
        Point p5 = new Point(controlPoints[4].x, controlPoints[4].y);
        p1.transform(Camera.getMatrix());
        p2.transform(Camera.getMatrix());
        p3.transform(Camera.getMatrix());
        p4.transform(Camera.getMatrix());
        p5.transform(Camera.getMatrix());
        drawControl(canvas, null, p1.x, p1.y, 0, adjustCase == START_POINT);
        Drawable lockState = null;
        if(lastMid != null) {
            lockState = lock ? lockDrawable : unlockedDrawable;
        }
        drawControl(canvas, lockState, p2.x, p2.y,  0, adjustCase == LOCK || adjustCase == MID_POINT);

        drawControl(canvas, null, p3.x, p3.y, 0, adjustCase == MID_POINT);
        drawControl(canvas, null, p4.x, p4.y, 0, adjustCase == END_POINT);
        // The arrow combines the end tangent's angle with the camera rotation so it follows the
        // curve's direction on screen.
        drawControl(canvas, null, p5.x, p5.y, (float) Math.toDegrees(nextLine.getAngle()) + Camera.getRotationInDegrees() + 180, adjustCase == NEXT);
    }

    private Point lastMid;
    private Point lastStart;

    /**
     * With a previous segment the path is two quadratics joined at startPoint, so drawing and
     * snapping cover the whole chain; lastMid is already a control point and is used directly.
     */
    private Path getPath() {
        Point p = getAdjustedB();
        Point through = QuadraticBezier.getControlPointFromMaxPoint(this.startPoint, p, this.endPoint);
        Path path = new Path();
        if(lastStart != null && lastMid != null) {
            path.moveTo(lastStart.x, lastStart.y);
            path.quadTo(lastMid.x, lastMid.y, startPoint.x, startPoint.y);
            path.quadTo(through.x, through.y, endPoint.x, endPoint.y);
        } else {
            path.moveTo(startPoint.x, startPoint.y);
            path.quadTo(through.x, through.y, endPoint.x, endPoint.y);
        }
        return path;
    }

    /**
     * pathMeasure is cached across snap calls and cleared in onDown, so it is rebuilt once per
     * gesture; lastPosition is the arc length of the last match, or -1 when there is none.
     */
    private PathMeasure pathMeasure;
    private float lastPosition;

    @Override
    public boolean snap(Point point) {
        if(active) return false;

        if(pathMeasure == null) {
            Point p = getAdjustedB();
            Point s = new Point(startPoint.x, startPoint.y);
            Point y = new Point(p.x, p.y);
            Point e = new Point(endPoint.x, endPoint.y);
            Path path = getPath();
            pathMeasure = new PathMeasure(path, false);
            lastPosition = -1f;
        }

        float length = pathMeasure.getLength();

        // search only near the last snapped position once one is known
        float increment = 10 / Camera.getZoom();
        // For example, at zoom 2 the window is 5 units on each side: with lastPosition 3 and
        // length 100 it is clamped to 0 through 8 and scanned in steps of 0.5.
        float start = 0, end = length;
        if(lastPosition != -1f) {
            start = lastPosition - increment;
            end = lastPosition + increment;
            if (start < 0) {
                start = 0;
            }
            if (end > length) {
                end = length;
            }
        }
        // This reduces to end, so the loop scans up to the window's end.
        length = (end - start) + start;

        float m = -1, mX = 0, mY = 0;
        increment = 1 / Camera.getZoom();
        for(float i = start; i < length; i += increment) {
            float[] position = new float[2];
            pathMeasure.getPosTan(i, position, null);
            float dist = UsefulMethods.dist(position[0], position[1], point.x, point.y);
            if(m == -1 || dist < m) {
                mX = position[0];
                mY = position[1];
                m = dist;
                lastPosition = i;
            }
            // Float steps rarely land exactly on the window's end, so the last iteration also
            // tests the point at length itself.
            if(i + increment > length) {
                float[] posTan = new float[2];
                pathMeasure.getPosTan(length, posTan, null);
                float endDist = UsefulMethods.dist(posTan[0], posTan[1], point.x, point.y);
                if(m == -1 || endDist < m) {
                    mX = posTan[0];
                    mY = posTan[1];
                    m = endDist;
                    lastPosition = length;
                }
            }
        }
        // An empty window, such as one on a zero-length path, yields no samples and so no snap.
        if(m == -1) return false;
        // The first call, from onDown, snaps only when the curve lies within the touch radius;
        // once snapping is set, every later point is pulled to the nearest curve position whatever
        // its distance. Either way the point is changed in place.
        if(!snapping) {
            if (m < GuideLines.TOUCH_SIZE / Camera.getZoom()) {
                point.x = mX;
                point.y = mY;
                return true;
            } else {
                return false;
            }
        } else {
            point.x = mX;
            point.y = mY;
            return true;
        }
    }

    /**
     * When locked to a previous segment, the line from lastMid to startPoint is that segment's end
     * tangent. The control point is taken where a line from throughPoint perpendicular to it meets
     * it, so the join stays smooth, and is then converted back to a through point. Otherwise
     * throughPoint itself is returned, not a copy, so changing the result changes the curve.
     */
    private Point getAdjustedB() {
        if(lastMid != null && lock) {
            Line line = new Line(lastMid, startPoint);
            Point p1 = Line.project(throughPoint, 10000, (float) (line.getAngle() + Math.PI / 2));
            Line lineB = new Line(throughPoint, p1);
            Point p = line.intersectsAt(lineB);
            return QuadraticBezier.getMaxPointFromControlPoint(startPoint, p, endPoint);
        } else {
            return throughPoint;
        }
    }

    private Line nextLine;

    private Point[] getControlPoints() {
        // TOUCH_SIZE in dp converted to pixels and divided by zoom, so handles keep a fixed screen
        // distance from the curve in world space.
        float handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * GuideLines.TOUCH_SIZE, Main.res.getDisplayMetrics()) / Camera.getZoom();

        Point p = getAdjustedB();
        Point s = new Point(startPoint.x, startPoint.y);
        Point y = new Point(p.x, p.y);
        Point e = new Point(endPoint.x, endPoint.y);
        Point through = QuadraticBezier.getControlPointFromMaxPoint(s, y, e);
        QuadraticBezier bezier = new QuadraticBezier(s.x, s.y, through.x, through.y, e.x, e.y);
        Path path = new Path();
        path.moveTo(s.x, s.y);
        path.quadTo(through.x, through.y, e.x, e.y);
        float[] position = new float[2];
        float[] posTan = new float[2];
        PathMeasure pm = new PathMeasure(path, false);
        // getPosTan returns a unit tangent: the end handles sit handleSize outside each end along
        // it, and the chain arrow twice that past the end. For example, with handleSize 20 and a
        // curve ending at (100, 0) heading along x, the end handle is at (120, 0) and the arrow at
        // (140, 0).
        pm.getPosTan(0, position, posTan);
        Point left = new Point(position[0] - posTan[0] * handleSize, position[1] - posTan[1] * handleSize);
        pm.getPosTan(pm.getLength(), position, posTan);
        Point right = new Point(position[0] + posTan[0] * handleSize, position[1] + posTan[1] * handleSize);
        Point nextPoint = new Point(position[0] + posTan[0] * handleSize * 2, position[1] + posTan[1] * handleSize * 2);
        Line line = new Line(left, right);
        // The two through-point handles sit handleSize either side of the adjusted through point,
        // perpendicular to the line between the end handles.
        Point leftControl = Line.project(y, handleSize, (float) (line.getAngle() - Math.PI / 2));
        Point rightControl = Line.project(y, handleSize, (float) (line.getAngle() + Math.PI / 2));
        nextLine = new Line(position[0], position[1], nextPoint.x, nextPoint.y);

        // onDown and draw index into this order: 0 before the start, 1 and 2 beside the through
        // point, 3 past the end, 4 the chain arrow.
        return new Point[]{
                left,
                leftControl,
                rightControl,
                right,
                nextPoint
        };
    }

    @Override
    public void transform(Matrix matrix) {
        // Every stored point, including the previous segment, moves with the matrix; clearing down
        // lets the next onDown hit-test again.
        down = false;
        this.startPoint.transform(matrix);
        this.throughPoint.transform(matrix);
        this.endPoint.transform(matrix);
        if(lastStart != null) lastStart.transform(matrix);
        if(lastMid != null) lastMid.transform(matrix);
    }

    @Override
    public void drawHint(Canvas canvas, float x, float y) {

    }

    @Override
    public JSONObject getJSON() throws JSONException {
        // x2 and y2 hold throughPoint as stored rather than the converted control point, so load
        // rebuilds the same shape through the same conversions.
        JSONObject json = new JSONObject();
        json.put("x1", startPoint.x);
        json.put("y1", startPoint.y);
        json.put("x2", throughPoint.x);
        json.put("y2", throughPoint.y);
        json.put("x3", endPoint.x);
        json.put("y3", endPoint.y);
        // The previous segment and the lock that bends the through point along it
        if(lastMid != null) {
            // lastStart can be written whenever lastMid exists because every assignment above sets
            // or clears the two together.
            json.put("x0", lastStart.x);
            json.put("y0", lastStart.y);
            json.put("xm", lastMid.x);
            json.put("ym", lastMid.y);
            json.put("lock", lock);
        }
        return json;
    }

    @Override
    public void load(JSONObject json) throws JSONException {
        // getDouble throws JSONException if any current-segment key is missing; the
        // previous-segment keys are optional and default to none, and lock defaults to false.
        startPoint.x = (float) json.getDouble("x1");
        startPoint.y = (float) json.getDouble("y1");
        throughPoint.x = (float) json.getDouble("x2");
        throughPoint.y = (float) json.getDouble("y2");
        endPoint.x = (float) json.getDouble("x3");
        endPoint.y = (float) json.getDouble("y3");
        lastStart = json.has("x0") ? new Point((float) json.getDouble("x0"), (float) json.getDouble("y0")) : null;
        lastMid = json.has("xm") ? new Point((float) json.getDouble("xm"), (float) json.getDouble("ym")) : null;
        lock = json.optBoolean("lock", false);
    }

}
