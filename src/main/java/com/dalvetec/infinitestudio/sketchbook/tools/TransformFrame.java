/*
 * Keeps a four-corner frame around a selection in canvas coordinates and turns touch gestures and
 * menu commands into a Matrix. That Matrix maps the frame's original rectangle onto its current
 * quad, which may be moved, rotated, scaled, skewed or in perspective. A one-finger gesture runs
 * onDown, a series of onMove calls, then onUp; two fingers use onMultiDown, onMultiMove and
 * onMultiUp. Each step maps screen points through Camera's reverse matrix, edits the shared static
 * corner points for the current mode and touched part, and rebuilds the matrix with setPolyToPoly.
 * Rotate, flip, nudge and reset() commands go through transform, and a gesture that changed the
 * frame or any such command stores an undo/redo action that getUndo hands out once. createFrame or
 * reset(RectF) must run first, because every method except draw, getMatrix and setMatrix reads the
 * corner points without a null check.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.ui.CornerCircleDrawable;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class TransformFrame {

    /**
     * Hit radius in screen units around corners, edges and the anchor; createFrame sets it to
     * twice the GuideLines value, computed from that base each time so repeated calls do not
     * compound it.
     */
    public static float TOUCH_SIZE = GuideLines.TOUCH_SIZE;

    //Touched portions
    public static final int NOTHING = 0;
    public static final int MOVE = 1;
    public static final int ROTATE = 2;
    public static final int TOP_LEFT = 3;
    public static final int TOP = 4;
    public static final int TOP_RIGHT = 5;
    public static final int RIGHT = 6;
    public static final int BOTTOM_RIGHT = 7;
    public static final int BOTTOM = 8;
    public static final int BOTTOM_LEFT = 9;
    public static final int LEFT = 10;
    /**
     * The four slide cases are never chosen in onDown; onMove switches an edge case to its slide
     * case once a distort-mode drag runs roughly along that edge.
     */
    public static final int TOP_SLIDE = 11;
    public static final int RIGHT_SLIDE = 12;
    public static final int BOTTOM_SLIDE = 13;
    public static final int LEFT_SLIDE = 14;

    /**
     * Only set in rotate or scale mode, where the anchor knob is drawn and used as the pivot.
     */
    public static final int ANCHOR = 15;
    /**
     * Part of the frame picked by the current one-finger gesture; onUp returns it to NOTHING, and
     * draw reads it to show the pressed knob.
     */
    private static int touchCase = NOTHING;

    /**
     * Shared result read by getMatrix; it always maps the orig corners onto the current corners,
     * rebuilt after each corner change.
     */
    public static Matrix matrix = new Matrix();

    /**
     * One of the MODE_ constants; it decides both which parts can be grabbed and how a drag
     * reshapes the frame.
     */
    public static int mode = 0;
    public static final int MODE_FREE = 0;
    public static final int MODE_SCALE = 1;
    public static final int MODE_ROTATE = 2;
    public static final int MODE_DISTORT = 3;

    /**
     * Pinch midpoint shift since the previous onMultiMove, in canvas units.
     */
    private static float tX;
    private static float tY;

    /**
     * Set in onMultiDown and read by the other two multi-touch methods, so one two-finger gesture
     * goes either wholly to Hand or wholly to the frame.
     */
    private static boolean useHand;

    /**
     * Half the knob's side in pixels; the knob drawables span -knobSize..knobSize around the
     * origin and are moved into place by translating the canvas.
     */
    private static int knobSize = (int) (Main.res.getDimension(R.dimen.knob_size));
    private static CornerCircleDrawable control;
    private static CornerCircleDrawable controlPressed;

    /**
     * Copy of the matrix at the start of a frame gesture, compared in onUp and onMultiUp to decide
     * whether an undo action is needed; an anchor touch leaves it unchanged.
     */
    private static Matrix downMatrix;
    /**
     * Anchor position when an anchor drag began, used as the undo target in onUp.
     */
    private static Point downAnchor;
    /**
     * Last pointer position in canvas coordinates; onMove overwrites it on every event, so each
     * move delta is measured from the previous event, not from the touch-down point.
     */
    private static float downX;
    private static float downY;
    /**
     * Distance and angle of the last pointer position from the corner mean, giving per-event
     * radius and angle deltas for free and rotate modes.
     */
    private static float downRadius;
    private static float downAngle;

    /**
     * Rectangle corners at creation time; they never change until createFrame runs again and are
     * the fixed source points of every setPolyToPoly call and of setMatrix.
     */
    private static Point origTopLeft;
    private static Point origTopRight;
    private static Point origBottomLeft;
    private static Point origBottomRight;

    /**
     * Current quad in canvas coordinates; gestures and transform mutate these objects in place, so
     * undo actions that hold them see later edits.
     */
    private static Point topLeft;
    private static Point topRight;
    private static Point bottomLeft;
    private static Point bottomRight;
    private static Point anchor;
    private static Point[] points;

    /**
     * Starts a new frame from four corners in clockwise order from top-left, resetting the matrix
     * to identity so that it agrees with corners equal to their originals.
     */
    public static void createFrame(Point a, Point b, Point c, Point d) {

        TOUCH_SIZE = GuideLines.TOUCH_SIZE * 2;

        // New Point objects are made, so later edits never touch the caller's points, and the
        // current and original sets stay separate from each other.
        topLeft = new Point(a.x, a.y);
        topRight = new Point(b.x, b.y);
        bottomRight = new Point(c.x, c.y);
        bottomLeft = new Point(d.x, d.y);
        // Must follow the four assignments above, since getCenter reads them.
        anchor = getCenter();

        origTopLeft = new Point(a.x, a.y);
        origTopRight = new Point(b.x, b.y);
        origBottomRight = new Point(c.x, c.y);
        origBottomLeft = new Point(d.x, d.y);
        matrix.reset();

        // Knob drawables are rebuilt per frame: white when idle, light grey while the anchor is
        // being dragged.
        control = new CornerCircleDrawable();
        control.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        control.setColor(Color.WHITE);
        controlPressed = new CornerCircleDrawable();
        controlPressed.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        controlPressed.setColor(Color.LTGRAY);
    }

    /**
     * Pinch state for onMultiMove: each value holds the previous event's angle, finger distance or
     * midpoint so only per-event changes are applied.
     */
    private static float rotationDelta;
    private static float pZoom = 1;
    private static float zoom = 1;
    private static float pA;
    private static float ptx;
    private static float pty;
    /**
     * Reused line between the two pinch points; init overwrites it on every multi-touch event.
     */
    private static Line transform = new Line(0, 0, 0, 0);

    /**
     * Builds the four corners of a RectF clockwise from top-left, the order the public createFrame
     * and setPolyToPoly expect.
     */
    private static void createFrame(RectF bounds) {
        createFrame(
                new Point(bounds.left, bounds.top),
                new Point(bounds.right, bounds.top),
                new Point(bounds.right, bounds.bottom),
                new Point(bounds.left, bounds.bottom));
    }

    /**
     * Does nothing until a frame exists, so it is safe to call before createFrame.
     */
    public static void draw(Canvas canvas) {
        if (topLeft == null || topRight == null || bottomRight == null || bottomLeft == null) {
            return;
        }
        Matrix camera = Camera.getMatrix();

        // Copies are mapped through the camera matrix so the stored corners stay in canvas
        // coordinates while lines are drawn in screen space.
        Point topLeftTemp = new Point(topLeft.x, topLeft.y);
        Point topRightTemp = new Point(topRight.x, topRight.y);
        Point bottomRightTemp = new Point(bottomRight.x, bottomRight.y);
        Point bottomLeftTemp = new Point(bottomLeft.x, bottomLeft.y);
        Point anchorTemp = new Point(anchor.x, anchor.y);

        topLeftTemp.transform(camera);
        topRightTemp.transform(camera);
        bottomRightTemp.transform(camera);
        bottomLeftTemp.transform(camera);
        anchorTemp.transform(camera);

        canvas.drawLine(topLeftTemp.x, topLeftTemp.y, topRightTemp.x, topRightTemp.y, GuideLines.paint);
        canvas.drawLine(topRightTemp.x, topRightTemp.y, bottomRightTemp.x, bottomRightTemp.y, GuideLines.paint);
        canvas.drawLine(bottomLeftTemp.x, bottomLeftTemp.y, bottomRightTemp.x, bottomRightTemp.y, GuideLines.paint);
        canvas.drawLine(topLeftTemp.x, topLeftTemp.y, bottomLeftTemp.x, bottomLeftTemp.y, GuideLines.paint);

        // The anchor knob is drawn only in the two modes that use the anchor as a pivot.
        if (mode == MODE_ROTATE || mode == MODE_SCALE) {
            canvas.save();
            canvas.translate(anchorTemp.x, anchorTemp.y);
            // save/translate/restore puts the origin-centred knob on the anchor without leaving
            // the translation on the canvas.
            if (touchCase == ANCHOR) {
                controlPressed.draw(canvas);
            } else {
                control.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Returns a copy, so callers cannot change the shared matrix.
     */
    public static Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(TransformFrame.matrix);
        return matrix;
    }

    /**
     * If the matrix cannot be inverted, Matrix.invert leaves the target unchanged, so an identity
     * matrix is returned.
     */
    public static Matrix getReverseMatrix() {
        Matrix matrix = new Matrix();
        TransformFrame.matrix.invert(matrix);
        return matrix;
    }

    /**
     * Finds which part of the frame a touch grabs, testing in a fixed order: anchor, the four
     * corners, the four edges, then anywhere else as MOVE, so a corner wins over the edges that
     * meet at it.
     */
    public static void onDown(float x, float y) {

        move = false;
        // The screen point is mapped into canvas coordinates, where the corners live, before any
        // test.
        Matrix camera = Camera.getReverseMatrix();
        Point temp = new Point(x, y);
        temp.transform(camera);
        x = temp.x;
        y = temp.y;

        // Radius and angle are taken from the corner mean so the first onMove in free or rotate
        // mode has a baseline.
        downX = temp.x;
        downY = temp.y;
        Point center = getCenter();
        Line temp2 = new Line(center.x, center.y, x, y);
        downRadius = temp2.getLength();
        downAngle = temp2.getAngle();

        // The hit radius is divided by the camera zoom so it stays the same size on screen; at
        // zoom 2 a TOUCH_SIZE of 40 becomes 20 canvas units.
        float touchSize = TOUCH_SIZE / Camera.getZoom();
        float radius = Math.abs(center.x - topLeft.x);
        radius = Math.max(radius, Math.abs(center.y - topLeft.y));

        // The anchor is checked before downMatrix is captured, so an anchor drag keeps the
        // downMatrix of an earlier gesture.
        if ((mode == MODE_ROTATE || mode == MODE_SCALE) &&
                UsefulMethods.dist(x, y, anchor.x, anchor.y) < touchSize) {
            downAnchor = anchor.copy();
            touchCase = ANCHOR;
            return;
        }

        // Captured for every frame touch except an anchor touch, and used in onUp to tell whether
        // the frame changed.
        downMatrix = getMatrix();

        if (UsefulMethods.dist(x, y, topLeft.x, topLeft.y) < touchSize) {
            touchCase = TOP_LEFT;
            return;
        }
        if (UsefulMethods.dist(x, y, topRight.x, topRight.y) < touchSize) {
            touchCase = TOP_RIGHT;
            return;
        }
        if (UsefulMethods.dist(x, y, bottomRight.x, bottomRight.y) < touchSize) {
            touchCase = BOTTOM_RIGHT;
            return;
        }
        if (UsefulMethods.dist(x, y, bottomLeft.x, bottomLeft.y) < touchSize) {
            touchCase = BOTTOM_LEFT;
            return;
        }
        // An edge counts only if getClosestPoint returns a point within the hit radius of the
        // touch; null skips to the next edge.
        Point p = new Line(topLeft, topRight).getClosestPoint(new Point(x, y), 5f);
        if (p != null && (UsefulMethods.dist(x, y, p.x, p.y) < touchSize)) {
            touchCase = TOP;
            return;
        }
        p = new Line(topRight, bottomRight).getClosestPoint(new Point(x, y), 5f);
        if (p != null && (UsefulMethods.dist(x, y, p.x, p.y) < touchSize)) {
            touchCase = RIGHT;
            return;
        }
        p = new Line(bottomLeft, bottomRight).getClosestPoint(new Point(x, y), 5f);
        if (p != null && (UsefulMethods.dist(x, y, p.x, p.y) < touchSize)) {
            touchCase = BOTTOM;
            return;
        }
        p = new Line(topLeft, bottomLeft).getClosestPoint(new Point(x, y), 5f);
        if (p != null && (UsefulMethods.dist(x, y, p.x, p.y) < touchSize)) {
            touchCase = LEFT;
            return;
        }
        // Any touch that hits no corner, edge or anchor moves the whole frame, even outside it.
        touchCase = MOVE;
        downX = x;
        downY = y;
    }

    /**
     * Plain mean of the four corners; for a non-parallelogram quad this differs from the area
     * centroid.
     */
    public static Point getCenter() {
        return new Point((topLeft.x + topRight.x + bottomLeft.x + bottomRight.x) / 4f,
                (topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4f);
    }

    /**
     * Applies one drag step: converts the point to canvas coordinates, settles the touch case,
     * computes deltas from the previous event, reshapes the corners for the mode, then rebuilds
     * the matrix and stores this event as the next baseline.
     */
    public static void onMove(float x, float y) {
        Matrix camera = Camera.getReverseMatrix();
        Point temp1 = new Point(x, y);
        temp1.transform(camera);
        x = temp1.x;
        y = temp1.y;
        float cX = temp1.x;
        float cY = temp1.y;

        // Free mode has no edge handles: edges, NOTHING and any other case become a whole-frame
        // move, while corners keep their case.
        if (mode == MODE_FREE && touchCase != MOVE && touchCase != TOP_LEFT &&
                touchCase != TOP_RIGHT && touchCase != BOTTOM_LEFT && touchCase != BOTTOM_RIGHT) {
            touchCase = MOVE;
        }
        // Only distort-mode edge touches wait for a drag threshold; every other case starts acting
        // on the first move event.
        if (!move) {
            if (mode == MODE_DISTORT &&
                    (touchCase == TOP || touchCase == BOTTOM || touchCase == RIGHT || touchCase == LEFT)) {
                move = false;
            } else {
                move = true;
            }
        }
        // The threshold is TOUCH_SIZE in canvas units, not divided by zoom as in onDown. Crossing
        // it fixes whether an edge is pushed or slid, and the baseline is reset to the current
        // point, so this event itself moves nothing.
        if (!move && UsefulMethods.dist(downX, downY, x, y) > TOUCH_SIZE) {
            move = true;
            Line temp = new Line(downX, downY, x, y);
            float a = temp.getAngle();
            // Dragging roughly along an edge turns it into a slide of that edge
            if (touchCase == TOP) {
                // The test accepts diff in 0..20, 160..200 or 340..359, which is within 20 degrees
                // of parallel in either direction: an edge at 0 degrees dragged at 175 gives diff
                // 175 and slides, while a drag at 100 gives diff 100 and keeps TOP, so the edge is
                // pushed.
                double degrees = Math.toDegrees(new Line(topLeft, topRight).getAngle()) - Math.toDegrees(a);
                int diff = (int)(Math.abs(degrees) % 360);
                if ((diff <= 20 || diff >= 160) && (diff <= 200 || diff >= 340)) {
                    touchCase = TOP_SLIDE;
                }
            } else if (touchCase == BOTTOM) {
                double degrees = Math.toDegrees(new Line(bottomLeft, bottomRight).getAngle()) - Math.toDegrees(a);
                int diff = (int)(Math.abs(degrees) % 360);
                if ((diff <= 20 || diff >= 160) && (diff <= 200 || diff >= 340)) {
                    touchCase = BOTTOM_SLIDE;
                }
            } else if (touchCase == LEFT) {
                double degrees = Math.toDegrees(new Line(topLeft, bottomLeft).getAngle()) - Math.toDegrees(a);
                int diff = (int)(Math.abs(degrees) % 360);
                if ((diff <= 20 || diff >= 160) && (diff <= 200 || diff >= 340)) {
                    touchCase = LEFT_SLIDE;
                }
            } else if (touchCase == RIGHT) {
                double degrees = Math.toDegrees(new Line(topRight, bottomRight).getAngle()) - Math.toDegrees(a);
                int diff = (int)(Math.abs(degrees) % 360);
                if ((diff <= 20 || diff >= 160) && (diff <= 200 || diff >= 340)) {
                    touchCase = RIGHT_SLIDE;
                }
            }
            // After this reset, mX and mY are zero for this event.
            downX = x;
            downY = y;
        }

        if (!move) {
            return;
        }

        // The center is taken before any corner moves, so rD and rA compare this event with the
        // previous one around the same point.
        Point center = getCenter();
        Line temp = new Line(center.x, center.y, x, y);
        float rD = temp.getLength() - downRadius; //Radius delta
        float rA = temp.getAngle() - downAngle; //Angle delta

        float mX = cX - downX; //Move delta x
        float mY = cY - downY; //Move delta y
        Line moveLine = new Line(downX, downY, cX, cY);
        float mA = moveLine.getAngle(); //Move angle
        float mD = moveLine.getLength(); //Move distance

        // Sending (-1,-1) and (1,1) through the matrix shows mirroring: if their y order reverses,
        // mX is negated, and if their x order reverses, mY is negated. Only the four edge-push
        // cases use this.
        Point scaleCheck = new Point(-1, -1);
        Point scaleCheck2 = new Point(1, 1);
        scaleCheck.transform(matrix);
        scaleCheck2.transform(matrix);
        if (touchCase == LEFT || touchCase == RIGHT || touchCase == TOP || touchCase == BOTTOM) {
            if (scaleCheck.y > scaleCheck2.y) {
                mX = mX * -1;
            }
            if (scaleCheck.x > scaleCheck2.x) {
                mY = mY * -1;
            }
        }

        // Anchor drags move only the pivot; the corners and matrix stay as they were, although
        // updateMatrix still runs below.
        if (touchCase == ANCHOR) {
            //Anchor move
            anchor.x = anchor.x + mX;
            anchor.y = anchor.y + mY;

        } else if (touchCase == MOVE) {
            //Point move
            topLeft.x = topLeft.x + mX;
            // The anchor moves with the frame so it keeps its place relative to the corners.
            topLeft.y = topLeft.y + mY;
            topRight.x = topRight.x + mX;
            topRight.y = topRight.y + mY;
            bottomRight.x = bottomRight.x + mX;
            bottomRight.y = bottomRight.y + mY;
            bottomLeft.x = bottomLeft.x + mX;
            bottomLeft.y = bottomLeft.y + mY;
            anchor.x = anchor.x + mX;
            anchor.y = anchor.y + mY;

        } else {

            // Distort mode edits corners independently, so the quad may become any four-point
            // shape, including perspective.
            if (mode == MODE_DISTORT) {
                // A dragged corner jumps to the pointer position, not by a delta.
                if (touchCase == TOP_LEFT) {
                    topLeft.x = x;
                    topLeft.y = y;
                } else if (touchCase == TOP_RIGHT) {
                    topRight.x = x;
                    topRight.y = y;
                } else if (touchCase == BOTTOM_RIGHT) {
                    bottomRight.x = x;
                    bottomRight.y = y;
                } else if (touchCase == BOTTOM_LEFT) {
                    bottomLeft.x = x;
                    bottomLeft.y = y;
                } else if (touchCase == TOP_SLIDE) {
                    // Both corners of the edge move along the edge's own direction by the full
                    // drag length, so the edge shifts sideways without turning.
                    double angle1 = new Line(topLeft, topRight).getAngle();
                    double angle2 = mA;
                    double d = (int) (Math.abs(Math.toDegrees(angle1) - Math.toDegrees(angle2)) % 360);
                    double dist = mD;
                    // A drag pointing more than 90 degrees away from the edge direction reverses
                    // the sign: with the edge at 0 degrees, a 12-unit drag at 180 degrees gives d
                    // = 180 and moves both corners 12 units against the edge's direction.
                    if (d > 90 && d < 270) {
                        dist = dist * -1;
                    }
                    topLeft.x += dist * Math.cos(angle1);
                    topLeft.y += dist * Math.sin(angle1);
                    topRight.x += dist * Math.cos(angle1);
                    topRight.y += dist * Math.sin(angle1);
                } else if (touchCase == BOTTOM_SLIDE) {
                    double angle1 = new Line(bottomLeft, bottomRight).getAngle();
                    double angle2 = mA;
                    double d = (int) (Math.abs(Math.toDegrees(angle1) - Math.toDegrees(angle2)) % 360);
                    double dist = mD;
                    if (d > 90 && d < 270) {
                        dist = dist * -1;
                    }
                    bottomLeft.x += dist * Math.cos(angle1);
                    bottomLeft.y += dist * Math.sin(angle1);
                    bottomRight.x += dist * Math.cos(angle1);
                    bottomRight.y += dist * Math.sin(angle1);
                } else if (touchCase == LEFT_SLIDE) {
                    double angle1 = new Line(bottomLeft, topLeft).getAngle();
                    double angle2 = mA;
                    double d = (int) (Math.abs(Math.toDegrees(angle1) - Math.toDegrees(angle2)) % 360);
                    double dist = mD;
                    if (d > 90 && d < 270) {
                        dist = dist * -1;
                    }
                    topLeft.x += dist * Math.cos(angle1);
                    topLeft.y += dist * Math.sin(angle1);
                    bottomLeft.x += dist * Math.cos(angle1);
                    bottomLeft.y += dist * Math.sin(angle1);
                } else if (touchCase == RIGHT_SLIDE) {
                    double angle1 = new Line(bottomRight, topRight).getAngle();
                    double angle2 = mA;
                    double d = (int) (Math.abs(Math.toDegrees(angle1) - Math.toDegrees(angle2)) % 360);
                    double dist = mD;
                    if (d > 90 && d < 270) {
                        dist = dist * -1;
                    }
                    topRight.x += dist * Math.cos(angle1);
                    topRight.y += dist * Math.sin(angle1);
                    bottomRight.x += dist * Math.cos(angle1);
                    bottomRight.y += dist * Math.sin(angle1);
                } else if (touchCase == TOP) {
                    Line one = new Line(topLeft, topRight);
                    Line two = new Line(bottomLeft, bottomRight);
                    // The push direction is the mean angle of the two opposite edges, turned by 90
                    // degrees, so a skewed quad moves its edge roughly square to both edges. A
                    // mean is taken on the unit circle, so angles on either side of getAngle's
                    // 0/2*PI wrap, such as 0.01 and 6.27, average to about 0 and not PI.
                    float angle = meanAngle(one.getAngle(), two.getAngle());
                    double angle1 = (float) (angle + Math.PI / 2f);
                    // Only the vertical drag component is used: if both edges have angle 0, angle1
                    // is PI/2, cos is 0 and sin is 1, so mY = 10 adds 10 to the y of both top
                    // corners.
                    topLeft.x += mY * Math.cos(angle1);
                    topLeft.y += mY * Math.sin(angle1);
                    topRight.x += mY * Math.cos(angle1);
                    topRight.y += mY * Math.sin(angle1);
                } else if (touchCase == BOTTOM) {
                    Line one = new Line(topLeft, topRight);
                    Line two = new Line(bottomLeft, bottomRight);
                    float angle = meanAngle(one.getAngle(), two.getAngle());
                    double angle1 = (float) (angle + Math.PI / 2f);
                    // Subtracting (mY * -1) equals adding mY, so the bottom edge follows the same
                    // rule as the top edge.
                    bottomLeft.x -= (mY * -1) * Math.cos(angle1);
                    bottomLeft.y -= (mY * -1) * Math.sin(angle1);
                    bottomRight.x -= (mY * -1) * Math.cos(angle1);
                    bottomRight.y -= (mY * -1) * Math.sin(angle1);
                } else if (touchCase == LEFT) {
                    Line one = new Line(bottomLeft, topLeft);
                    Line two = new Line(bottomRight, topRight);
                    float angle = meanAngle(one.getAngle(), two.getAngle());
                    double angle1 = (float) (angle + Math.PI / 2f);
                    // Only the horizontal component is used; if both side edges have angle 3*PI/2,
                    // angle1 is 2*PI, so mX is added to the x of both left corners.
                    topLeft.x += mX * Math.cos(angle1);
                    topLeft.y += mX * Math.sin(angle1);
                    bottomLeft.x += mX * Math.cos(angle1);
                    bottomLeft.y += mX * Math.sin(angle1);
                } else if (touchCase == RIGHT) {
                    Line one = new Line(bottomLeft, topLeft);
                    Line two = new Line(bottomRight, topRight);
                    float angle = meanAngle(one.getAngle(), two.getAngle());
                    double angle1 = (float) (angle + Math.PI / 2f);
                    // Subtracting (mX * -1) equals adding mX, matching the left-edge rule.
                    topRight.x -= (mX * -1) * Math.cos(angle1);
                    topRight.y -= (mX * -1) * Math.sin(angle1);
                    bottomRight.x -= (mX * -1) * Math.cos(angle1);
                    bottomRight.y -= (mX * -1) * Math.sin(angle1);
                }
            }

            // Any grab other than the anchor or a MOVE scales uniformly about the anchor by the
            // ratio of pointer distances from it, the current event's over the previous event's.
            if (mode == MODE_SCALE) {

                Line line1 = new Line(anchor, new Point(downX, downY));
                Line line2 = new Line(anchor, new Point(x, y));
                // Example: anchor (0,0), previous point (100,0), current point (120,0) gives scale
                // 1.2; the anchor is the pivot, so transforming it leaves it fixed.
                float scale = line2.getLength() / line1.getLength();
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale, anchor.x, anchor.y);

                bottomRight.transform(matrix);
                topRight.transform(matrix);
                bottomLeft.transform(matrix);
                topLeft.transform(matrix);
                anchor.transform(matrix);
            }

            // The angle delta rA is measured around the corner mean, but the corners turn about
            // the anchor, which is the pivot and so stays put.
            if (mode == MODE_ROTATE) {
                Matrix m = new Matrix();
                m.setRotate((float) Math.toDegrees(rA), anchor.x, anchor.y);
                topLeft.transform(m);
                topRight.transform(m);
                bottomRight.transform(m);
                bottomLeft.transform(m);
            }

            // Free mode turns and scales the frame about the corner mean by the pointer's change
            // in angle and distance from it, and moves the anchor along.
            if (mode == MODE_FREE) {
                // downRadius + rD is the pointer's current distance, so this is the current radius
                // over the previous one: 100 to 110 gives 1.1.
                float scale = (downRadius + rD) / downRadius;
                Matrix m = new Matrix();
                m.setRotate((float) Math.toDegrees(rA), center.x, center.y);
                m.postScale(scale, scale, center.x, center.y);
                topLeft.transform(m);
                topRight.transform(m);
                bottomRight.transform(m);
                bottomLeft.transform(m);
                anchor.transform(m);
            }
        }

        // The matrix is rebuilt even when nothing moved, so it always reflects the current
        // corners.
        updateMatrix();
        // Every branch above is incremental, so the next event must compare against this one.
        downX = cX;
        downY = cY;
        downRadius = temp.getLength();
        downAngle = temp.getAngle();
    }

    /**
     * Averages two angles as unit vectors, which handles the wrap: meanAngle(0, PI/2) is atan2(1,
     * 1) = PI/4.
     */
    private static float meanAngle(float a, float b) {
        return (float) Math.atan2(Math.sin(a) + Math.sin(b), Math.cos(a) + Math.cos(b));
    }

    /**
     * Maps the original rectangle's corners onto the current ones with a four-point mapping, which
     * can hold perspective; both arrays must list corners in the same TL, TR, BR, BL order.
     */
    private static void updateMatrix() {
        matrix.setPolyToPoly(new float[]{
                        origTopLeft.x, origTopLeft.y,
                        origTopRight.x, origTopRight.y,
                        origBottomRight.x, origBottomRight.y,
                        origBottomLeft.x, origBottomLeft.y},
                0,
                new float[]{
                        topLeft.x, topLeft.y,
                        topRight.x, topRight.y,
                        bottomRight.x, bottomRight.y,
                        bottomLeft.x, bottomLeft.y},
                0, 4);
    }

    /**
     * False until the current drag is allowed to act; onDown clears it, and onMove sets it at once
     * or after the distort-edge threshold.
     */
    private static boolean move;

    /**
     * Ends a one-finger gesture: records an undo action only if the anchor or the matrix actually
     * changed, then clears the touch case so draw shows the idle knob.
     */
    public static void onUp() {
        if (touchCase == ANCHOR) {
            // An anchor drag records anchor positions, not a matrix, because anchor moves never
            // change the matrix.
            if (!(anchor.x == downAnchor.x && anchor.y == downAnchor.y)) {
                final Point fromPoint = downAnchor.copy();
                final Point toPoint = anchor.copy();
                undo = new ActionManager.Action(0) {
                    @Override
                    public void redo() {
                        anchor.set(toPoint);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }

                    @Override
                    public void undo() {
                        anchor.set(fromPoint);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }
                };
            }
        } else {
            // Snapshots are stored in the action, so later gestures cannot alter what undo and
            // redo restore.
            final Matrix toMatrix = getMatrix();
            if (downMatrix != null && !downMatrix.equals(toMatrix)) {
                final Matrix fromMatrix = new Matrix(downMatrix);
                undo = new ActionManager.Action(0) {
                    @Override
                    public void redo() {
                        setMatrix(toMatrix);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }

                    @Override
                    public void undo() {
                        setMatrix(fromMatrix);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }
                };
            }
        }
        // HIDE_ZOOM is sent for every one-finger release, whether or not an action was stored.
        Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
        touchCase = NOTHING;
    }

    /**
     * Picks who handles a pinch: the frame when at least one finger is inside its circle in free
     * mode, otherwise Hand, which gets the raw screen points.
     */
    public static void onMultiDown(float x1, float y1, float x2, float y2) {
        Point p1 = new Point(x1, y1);
        Point p2 = new Point(x2, y2);
        Matrix camera = Camera.getReverseMatrix();
        p1.transform(camera);
        p2.transform(camera);

        // contains uses the circle from getRadius, so a finger just outside a square's edge but
        // within its half-diagonal still grabs the frame.
        if (!contains(p1.x, p1.y) && !contains(p2.x, p2.y)) {
            useHand = true;
        } else {
            useHand = false;
        }

        // Any mode other than free sends pinches to Hand, even over the frame.
        useHand = useHand || mode != MODE_FREE;

        if (useHand) {
            Hand.onMultiDown(x1, y1, x2, y2);
        } else {
            // Baseline for onMultiUp's change test and the initial finger distance, midpoint and
            // angle for onMultiMove.
            downMatrix = getMatrix();
            float x = p1.x;
            float y = p1.y;
            float xx = p2.x;
            float yy = p2.y;
            touchCase = NOTHING;

            transform.init(x, y, xx, yy);

            pZoom = transform.getLength(); //Zoom variable

            Point center = transform.getCenter();

            ptx = center.x; //For rotation
            pty = center.y;
            pA = transform.getAngle();
        }
    }

    /**
     * Applies one pinch step to the frame or forwards it to Hand, as decided in onMultiDown.
     */
    public static void onMultiMove(float x1, float y1, float x2, float y2) {
        if (useHand) {
            Hand.onMultiMove(x1, y1, x2, y2);
        } else {

            Point p1 = new Point(x1, y1);
            Point p2 = new Point(x2, y2);
            Matrix camera = Camera.getReverseMatrix();
            p1.transform(camera);
            p2.transform(camera);

            float x = p1.x;
            float y = p1.y;
            float xx = p2.x;
            float yy = p2.y;

            transform.init(x, y, xx, yy);

            Point center = transform.getCenter();
            // The midpoint shift is computed before ptx/pty are overwritten, so it is the change
            // since the last event.
            tX = center.x - ptx;
            tY = center.y - pty;
            ptx = center.x;
            pty = center.y;

            float zoom = transform.getLength();
            // The factor is 2 - pZoom/zoom: fingers going from 100 to 110 apart give about 1.0909,
            // from 100 to 90 about 0.889.
            TransformFrame.zoom = (zoom - pZoom) / zoom + 1;
            pZoom = zoom;

            float a = transform.getAngle();
            rotationDelta = a - pA;
            pA = a;

            Matrix final_matrix = new Matrix();

            //Rotate
            final_matrix.reset();

            // ptx and pty already hold the new midpoint, so rotation and scaling pivot on where
            // the fingers are now.
            final_matrix.setRotate((float) Math.toDegrees(rotationDelta), ptx, pty);

            // Unlike transform, pinches move the anchor together with the corners.
            topLeft.transform(final_matrix);
            topRight.transform(final_matrix);
            bottomRight.transform(final_matrix);
            bottomLeft.transform(final_matrix);
            anchor.transform(final_matrix);

            //Zoom
            final_matrix.setScale(TransformFrame.zoom, TransformFrame.zoom, ptx, pty);

            topLeft.transform(final_matrix);
            topRight.transform(final_matrix);
            bottomRight.transform(final_matrix);
            bottomLeft.transform(final_matrix);
            anchor.transform(final_matrix);

            //Translate
            final_matrix.setTranslate(tX, tY);

            // Translation comes last, after rotation and scaling have pivoted on the midpoint.
            topLeft.transform(final_matrix);
            topRight.transform(final_matrix);
            bottomRight.transform(final_matrix);
            bottomLeft.transform(final_matrix);
            anchor.transform(final_matrix);

            // The same four-point mapping as updateMatrix.
            matrix.setPolyToPoly(new float[]{
                            origTopLeft.x, origTopLeft.y,
                            origTopRight.x, origTopRight.y,
                            origBottomRight.x, origBottomRight.y,
                            origBottomLeft.x, origBottomLeft.y},
                    0,
                    new float[]{
                            topLeft.x, topLeft.y,
                            topRight.x, topRight.y,
                            bottomRight.x, bottomRight.y,
                            bottomLeft.x, bottomLeft.y},
                    0, 4);

            pZoom = transform.getLength();
            ptx = center.x;
            pty = center.y;
            pA = transform.getAngle();

        }
    }

    /**
     * Records an undo action if the pinch changed the matrix; it leaves touchCase as onMultiDown
     * set it.
     */
    public static void onMultiUp() {
        if (useHand) {
            Hand.onMultiUp(null);
        } else {
            final Matrix toMatrix = getMatrix();
            if (downMatrix != null && !downMatrix.equals(toMatrix)) {
                final Matrix fromMatrix = new Matrix(downMatrix);
                undo = new ActionManager.Action(0) {
                    @Override
                    public void redo() {
                        setMatrix(toMatrix);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }

                    @Override
                    public void undo() {
                        setMatrix(fromMatrix);
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }
                };
            }
        }
    }

    public static void applyMatrix() {
        Matrix m = new Matrix();
        topLeft.transform(m);
        topRight.transform(m);
        bottomRight.transform(m);
        bottomLeft.transform(m);
        m = new Matrix();
        m.setPolyToPoly(new float[]{
                        origTopLeft.x, origTopLeft.y,
                        origTopRight.x, origTopRight.y,
                        origBottomRight.x, origBottomRight.y,
                        origBottomLeft.x, origBottomLeft.y},
                0,
                new float[]{
                        topLeft.x, topLeft.y,
                        topRight.x, topRight.y,
                        bottomRight.x, bottomRight.y,
                        bottomLeft.x, bottomLeft.y},
                0, 4);
        Matrix identity = new Matrix();
        identity.set(m);
        Matrix inverse = new Matrix();
        inverse.setPolyToPoly(new float[]{
                        topLeft.x, topLeft.y,
                        topRight.x, topRight.y,
                        bottomRight.x, bottomRight.y,
                        bottomLeft.x, bottomLeft.y},
                0,
                new float[]{
                        origTopLeft.x, origTopLeft.y,
                        origTopRight.x, origTopRight.y,
                        origBottomRight.x, origBottomRight.y,
                        origBottomLeft.x, origBottomLeft.y},
                0, 4);
        Matrix reversed = new Matrix();
        reversed.set(inverse);

        createFrame(new RectF());
    }

    /**
     * Discards all transforms and starts a new frame on the given bounds, without storing an undo
     * action.
     */
    public static void reset(RectF bounds) {
        createFrame(bounds);
    }

    /**
     * Rotates the corners by the angle given to setRotate, about their mean point, animated over
     * 200 ms.
     */
    public static void rotate90CW() {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setRotate(15f, C.x, C.y);
        transform(m, 200);
        final Matrix im = new Matrix();
        m.invert(im);

        // Redo and undo apply m or its inverse to the corners as they then stand, so each assumes
        // the frame is in the state the opposite step left.
        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * Same as rotate90CW but with the opposite rotation sign.
     */
    public static void rotate90CCW() {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setRotate(-15f, C.x, C.y);
        transform(m, 200);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * A 400 ms half turn; because transform blends each corner in a straight line, every corner
     * passes through the center halfway, for example (0,0) about (50,50) goes to (100,100) via
     * (50,50).
     */
    public static void rotate180() {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setRotate(180f, C.x, C.y);
        transform(m, 400);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * angle is in degrees, as Matrix.setRotate takes it; positive values follow setRotate's sign
     * convention.
     */
    public static void rotateArbitrary(float angle) {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setRotate(angle, C.x, C.y);
        transform(m, 200);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * Corners equal matrix applied to the original corners, so applying the inverse brings them
     * back to the original rectangle.
     */
    public static void reset() {
        final Matrix m = new Matrix();
        // If the matrix cannot be inverted, m stays identity and the animation moves nothing.
        matrix.invert(m);
        transform(m, 200);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * Mirrors the y axis about the corner mean; the corners keep their names, so the matrix itself
     * becomes a mirroring one, which onMove's scaleCheck detects.
     */
    public static void flipVertical() {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setScale(1,-1, C.x, C.y);
        transform(m, 400);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * Mirrors the x axis about the corner mean, otherwise like flipVertical.
     */
    public static void flipHorizontal() {
        final Point C = getCenter();
        final Matrix m = new Matrix();
        m.setScale(-1,1, C.x, C.y);
        transform(m, 400);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * Shifts the frame by (x, y) canvas units at once, with no animation.
     */
    public static void nudge(float x, float y) {
        final Matrix m = new Matrix();
        m.setTranslate(x, y);
        transform(m, 0);
        final Matrix im = new Matrix();
        m.invert(im);

        undo = new ActionManager.Action(0) {
            @Override
            public void redo() {
                transform(m, 0);
            }

            @Override
            public void undo() {
                transform(im, 0);
            }
        };
    }

    /**
     * The running corner animation, or null; transform ends it before starting another.
     */
    private static ValueAnimator animator;

    /**
     * Moves the four corners by m, either at once (duration 0) or by linear interpolation of each
     * corner over the given time. The anchor is never moved. A call made while an animation runs
     * first finishes that animation at its end state, including undo and redo.
     */
    public static void transform(final Matrix m, int duration) {
        if (animator != null) {
            animator.end();
        }

        // Start points are copied after end(), so an interrupted animation's final corners become
        // the new start.
        final Point otl = topLeft.copy();
        final Point otr = topRight.copy();
        final Point obr = bottomRight.copy();
        final Point obl = bottomLeft.copy();

        final Point ntl = topLeft.copy();
        final Point ntr = topRight.copy();
        final Point nbr = bottomRight.copy();
        final Point nbl = bottomLeft.copy();

        // Targets are the current corners mapped through m; the anchor is not included.
        ntl.transform(m);
        ntr.transform(m);
        nbr.transform(m);
        nbl.transform(m);

        // The immediate path sets the end state in one step and skips the animator.
        if (duration == 0) {
            topLeft.set(ntl);
            topRight.set(ntr);
            bottomRight.set(nbr);
            bottomLeft.set(nbl);
            updateMatrix();
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            return;
        }

        // Animates a fraction from 0 to 1; with factor 1, DecelerateInterpolator gives 1-(1-t)^2,
        // so a quarter of the time already yields 0.4375 of the way.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (Float) valueAnimator.getAnimatedValue();

                // Each corner moves on a straight line between its start and target, so
                // intermediate frames are blends, not true rotations.
                Point tl = new Point(otl.x + (ntl.x - otl.x) * f, otl.y + (ntl.y - otl.y) * f);
                Point tr = new Point(otr.x + (ntr.x - otr.x) * f, otr.y + (ntr.y - otr.y) * f);
                Point br = new Point(obr.x + (nbr.x - obr.x) * f, obr.y + (nbr.y - obr.y) * f);
                Point bl = new Point(obl.x + (nbl.x - obl.x) * f, obl.y + (nbl.y - obl.y) * f);

                topLeft.x = tl.x;
                topLeft.y = tl.y;
                topRight.x = tr.x;
                topRight.y = tr.y;
                bottomRight.x = br.x;
                bottomRight.y = br.y;
                bottomLeft.x = bl.x;
                bottomLeft.y = bl.y;
                updateMatrix();
                Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs on a natural finish and on end(), so the field only holds an animator while
                // it is in progress.
                TransformFrame.animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Average half-diagonal: a 100 by 100 square has diagonals of about 141.4, giving about 70.7.
     */
    private static float getRadius() {
        Line diaganol1 = new Line(topLeft, bottomRight);
        Line diaganol2 = new Line(topRight, bottomLeft);
        return (diaganol1.getLength() + diaganol2.getLength()) / 4;
    }

    /**
     * Circle test around the corner mean, not a polygon test: for a 100 by 100 square centered at
     * (50,50), the point (110,50) is 60 away and counts as inside.
     */
    public static boolean contains(float x, float y) {
        //Check if contained in current frame
        Point center = getCenter();
        return new Line(center, new Point(x, y)).getLength() <= getRadius();
    }

    /**
     * Replaces the matrix and rebuilds the corners by mapping the originals through it; the anchor
     * is left where it was.
     */
    public static void setMatrix(Matrix matrix) {
        TransformFrame.matrix.set(matrix);
        // Before any frame exists, only the matrix is stored.
        if (topLeft != null) {
            topLeft.x = origTopLeft.x;
            topLeft.y = origTopLeft.y;
            topRight.x = origTopRight.x;
            topRight.y = origTopRight.y;
            bottomLeft.x = origBottomLeft.x;
            bottomLeft.y = origBottomLeft.y;
            bottomRight.x = origBottomRight.x;
            bottomRight.y = origBottomRight.y;
            topLeft.transform(matrix);
            topRight.transform(matrix);
            bottomRight.transform(matrix);
            bottomLeft.transform(matrix);
        }
    }
    
    /**
     * Latest action waiting for collection; a new gesture or command overwrites an uncollected
     * one.
     */
    private static ActionManager.Action undo;
    /**
     * Untransformed rectangle the frame was created from, not the current quad's extent.
     */
    public static RectF getBounds() {
        return new RectF(origTopLeft.x, origTopLeft.y, origBottomRight.x, origBottomRight.y);
    }

    /**
     * Puts the anchor back on the mean of the current corners, without an undo action.
     */
    public static void resetAnchor() {
        anchor = getCenter();
    }

    /**
     * Hands out the pending action once and clears it, so a second call returns null until another
     * change.
     */
    public static ActionManager.Action getUndo() {
        ActionManager.Action undo = TransformFrame.undo;
        TransformFrame.undo = null;
        return undo;
    }
}
