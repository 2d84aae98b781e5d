/*
 * Edits a gradient drawn along the segment from a to b, together with three free arc handles, in
 * response to touch events. onDown picks what a touch grabs, onMove drags it, and onUp either
 * deletes the dragged stop or, for a tap that did not drag, inserts a new colour stop on the line.
 * The end points, arc handles and stop list are the same objects given to the constructor, so
 * every edit changes the caller's data in place. Stop positions are fractions f, from 0 at a to 1
 * at b, and a hit on a or b grabs the first or last stop of the list. draw maps everything into
 * screen space and hides a stop that is pending removal.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.ColorPoint;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradientArcEditTool {

    /**
     * Hit radius for handles and stops. Every test divides it by Camera.getZoom(), so at zoom 2 a
     * touch counts if it is within 20 units of a point, in the coordinates the points use.
     */
    public final int TOUCH_SIZE = 40;

    /**
     * Last touch position. It is set on down, and while dragging without a grabbed stop it is
     * advanced on each move, so motion is applied as per-event deltas.
     */
    public float downX, downY;

    private List<ColorPoint> colors = new ArrayList<ColorPoint>();
    protected Paint fillPaint = new Paint(1);
    /**
     * The stop grabbed by the current gesture, or the stop just inserted by a tap; null when the
     * touch hit no stop. setColor writes into it.
     */
    private ColorPoint adjust;
    /**
     * Values for adjustCase. Only the three arc cases are at or above ARC_START, and onDown relies
     * on that ordering.
     */
    public final static int START = 0;
    public final static int MID = 1;
    public final static int END = 2;
    public final static int ARC_START = 3;
    public final static int ARC_MID = 4;
    public final static int ARC_END = 5;
    private int adjustCase = START;

    private Point a,b;
    private Point arcA, arcB, arcC;

    /**
     * move turns true once a drag passes the hit radius. removing marks adjust for deletion in
     * onUp and hides it in draw.
     */
    public boolean move = false;
    public boolean removing = false;

    /**
     * The points and the list are kept as references, so edits made here change the caller's
     * objects.
     */
    public GradientArcEditTool(Point a, Point b, Point arcA, Point arcB, Point arcC, List<ColorPoint> colors)
    {
        this.a = a;
        this.b = b;

        this.arcA = arcA;
        this.arcB = arcB;
        this.arcC = arcC;

        this.colors = colors;
    }

    /**
     * Beyond the line and stop checks, the three arc handles are tested only when no stop was
     * grabbed, in the order arcA, arcB, arcC.
     */
    public void onDown(float x, float y) {
        adjust = null;
        adjustCase = START;
        /* Check the end points first, then the stops in between */
        if(UsefulMethods.dist(a.x, a.y, x, y) < TOUCH_SIZE/ Camera.getZoom())
        {
            adjust = colors.get(0);
            adjustCase = START;
        }
        else if(UsefulMethods.dist(b.x, b.y, x, y) < TOUCH_SIZE/Camera.getZoom())
        {
            adjust = colors.get(colors.size() - 1);
            adjustCase = END;
        }
        else
        {
            Point startPoint = a.copy();
            Point endPoint = b.copy();

            Line line = new Line(startPoint, endPoint);
            float min = 0;
            ColorPoint closest = null;
            // Only inner stops are scanned, since the first and last stops are reached through the
            // end-point checks above. Each stop is placed at its fraction f along the line from a
            // to b.
            for(int i = 1; i < colors.size() - 1; i++)
            {
                ColorPoint color = colors.get(i);

                Point point = line.getPointAtT(color.f);
                float dst = UsefulMethods.dist(point.x, point.y, x, y);
                if(closest == null || dst < min)
                {
                    closest = color;
                    min = dst;
                }
            }

            // The nearest inner stop is grabbed only if it lies inside the zoom-scaled hit radius.
            if(min < TOUCH_SIZE/Camera.getZoom())
            {
                adjust = closest;
                adjustCase = MID;
            }
        }

        /* manipulate arc */
        if(adjust == null) {
            if(UsefulMethods.dist(arcA.x, arcA.y, x, y) < TOUCH_SIZE/Camera.getZoom())
            {
                adjustCase = ARC_START;
            }
            else if(UsefulMethods.dist(arcB.x, arcB.y, x, y) < TOUCH_SIZE/Camera.getZoom())
            {
                adjustCase = ARC_MID;
            }
            else if(UsefulMethods.dist(arcC.x, arcC.y, x, y) < TOUCH_SIZE/Camera.getZoom())
            {
                adjustCase = ARC_END;
            }
        }

        // A hit on the line or on a stop resets move, so the next drag must again pass the radius
        // before anything moves.
        if(adjustCase < ARC_START)
        {
            move = false;
        }

        removing = false;

        downX = x;
        downY = y;
    }

    /**
     * Nothing moves until the finger has gone farther than the hit radius from the down point. The
     * first applied delta then includes that whole distance: down at (0,0) at zoom 1, then a move
     * to (50,0), shifts by 50.
     */
    public void onMove(float x, float y) {
        if(!move && UsefulMethods.dist(downX, downY, x, y) > TOUCH_SIZE/Camera.getZoom())
        {
            move = true;
        }

        if(move) {
            if(adjust == null)
            {
                // With no stop grabbed, the delta moves the chosen arc handle, or otherwise
                // translates a and b together, which keeps the gradient's length and direction.
                float motionX = x - downX;
                float motionY = y - downY;
                if (adjustCase == ARC_START) {
                    arcA.x += motionX;
                    arcA.y += motionY;
                } else if (adjustCase == ARC_MID) {
                    arcB.x += motionX;
                    arcB.y += motionY;
                } else if (adjustCase == ARC_END) {
                    arcC.x += motionX;
                    arcC.y += motionY;
                } else {
                    a.x += motionX;
                    a.y += motionY;
                    b.x += motionX;
                    b.y += motionY;
                }
                // Advancing the reference point makes the next delta relative to this event;
                // without it, the motion would be applied again and again.
                downX = x;
                downY = y;
            }
            else {
                // A grabbed end stop follows the finger by moving a or b, and every stop's
                // position on screen shifts with it.
                switch (adjustCase) {
                    case START:
                        a.x = x;
                        a.y = y;
                        break;
                    case MID:
                        // A middle stop slides along the line. t is the distance from a to the
                        // touch's projection, divided by the line length: with a=(0,0), b=(100,0)
                        // and a touch at (30,20), the projection is (30,0) and t=0.3.
                        Line line = new Line(a, b);
                        Point point = line.getClosestPoint(new Point(x,y));
                        float t = (UsefulMethods.dist(a.x, a.y, point.x, point.y) / line.getLength());
                        // Reaching either end of the line clamps t and marks the stop for removal,
                        // and the re-sort below is skipped.
                        if (t <= 0) {
                            t = 0;
                            removing = true;
                        }
                        else if (t >= 1) {
                            t = 1;
                            removing = true;
                        }
                        else {
                            removing = false;
                        }

                        adjust.f = t;

                        if (removing) break;

                        // The list is sorted so the stop sits between its new neighbours. The
                        // dragged stop also counts as removing when the touch comes within the hit
                        // radius of either neighbour's spot on the line.
                        Collections.sort(colors);

                        int index = colors.indexOf(adjust);
                        ColorPoint prev = colors.get(index - 1);
                        ColorPoint next = colors.get(index + 1);

                        Point prevPoint = line.getPointAtT(prev.f);
                        Point nextPoint = line.getPointAtT(next.f);

                        removing = UsefulMethods.dist(prevPoint.x, prevPoint.y, x, y) < TOUCH_SIZE/Camera.getZoom() ||
                                UsefulMethods.dist(nextPoint.x, nextPoint.y, x, y) < TOUCH_SIZE/Camera.getZoom();
                        break;
                    case END:
                        b.x = x;
                        b.y = y;
                        break;
                }
            }
        }
    }

    /**
     * Ends the gesture. A stop marked removing is deleted, and a tap with no drag that grabbed
     * nothing may add a stop.
     */
    public void onUp() {

        if(removing)
        {
            colors.remove(adjust);
        }

        if(!move && adjust == null)
        {
            /* Add a new point on the line, if its close enough to the line */
            Point startPoint = a.copy();
            Point endPoint = b.copy();
            Line line = new Line(startPoint, endPoint);
            // The tap is projected onto the line, then the line is sampled once per unit of length
            // to find the sample nearest that projection, and its fraction becomes t. The first
            // sample is always taken because pointOnLine starts null, so the start value of min
            // does not decide anything.
            Point projectedPoint = line.getClosestPoint(new Point(downX, downY));

            /* Will try to place point as close to projected point as possible */
            Point pointOnLine = null;
            float min = 20.0f;
            float t = 1;
            float length = line.getLength();
            for(int i = 0; i <= length; i++)
            {
                float time = i / length;
                final Point p = line.getPointAtT(time);
                float dst = UsefulMethods.dist(projectedPoint.x, projectedPoint.y, p.x, p.y);
                if(pointOnLine == null || dst < min)
                {
                    min = dst;
                    pointOnLine = p;
                    t = time;
                }
            }

            /* if the projected point is close enough, add the color stop */
            if(UsefulMethods.dist(downX, downY, projectedPoint.x, projectedPoint.y) < TOUCH_SIZE/Camera.getZoom())
            {
                /* Find 2 colors to blend */
                int idx = 0;
                // idx becomes the first stop past t; outside the stops the nearest end stop is
                // used.
                for(idx = 0; idx < colors.size(); idx++)
                {
                    ColorPoint colorPoint = colors.get(idx);
                    if(colorPoint.f > t)
                    {
                        break;
                    }
                }
                // With stops at 0 and 1 and t=0.25, idx is 1, prev is the first stop, next is the
                // last, and lerp is 0.25. Past the last stop, prev and next are both the last
                // stop, and equal fractions give lerp 0, so its colour is copied.
                ColorPoint prev = colors.get(Math.max(idx-1, 0));
                ColorPoint next = colors.get(Math.min(idx, colors.size()-1));
                float lerp = next.f == prev.f ? 0 : (t - prev.f)/(next.f-prev.f);

                // Each of the four colour components is blended by index. The locals a and b are
                // floats that hide the end-point fields inside this block.
                float a = prev.color[0] + (next.color[0] - prev.color[0]) * lerp;
                float r = prev.color[1] + (next.color[1] - prev.color[1]) * lerp;
                float g = prev.color[2] + (next.color[2] - prev.color[2]) * lerp;
                float b = prev.color[3] + (next.color[3] - prev.color[3]) * lerp;

                ColorPoint colorPoint = new ColorPoint(t, new float[]{a,r,g,b});
                // The new stop is inserted before the first stop past t, keeping the list ordered.
                colors.add(idx, colorPoint);
                // The new stop becomes adjust, so a following setColor call recolours it.
                adjust = colorPoint;
            }
        }
    }

    public List<ColorPoint> getColorPoints() {
        return colors;
    }

    public Point getStartPoint() {
        return a;
    }

    public Point getEndPoint() {
        return b;
    }

    public ColorPoint getAdjustPoint() {
        return adjust;
    }

    /**
     * Stores the packed colour as floats from 0 to 1 in the order red, green, blue, alpha; for
     * example, a channel value of 128 becomes about 0.502. Does nothing when no stop is selected.
     */
    public void setColor(int color) {
        if(adjust != null) {
            adjust.color[0] = Color.red(color)/255f;
            adjust.color[1] = Color.green(color)/255f;
            adjust.color[2] = Color.blue(color)/255f;
            adjust.color[3] = Color.alpha(color)/255f;
        }
    }

    /**
     * Works on copies so the model points keep their own coordinates. The global matrix is applied
     * first and the camera matrix after it.
     */
    public void draw(Canvas canvas) {
        Point startPoint = a.copy();
        Point endPoint = b.copy();
        Point arcAPoint = arcA.copy();
        Point arcBPoint = arcB.copy();
        Point arcCPoint = arcC.copy();

        Matrix matrix = new Matrix();
        matrix.postConcat(Camera.globalMatrix);
        matrix.postConcat(Camera.getMatrix());

        startPoint.transform(matrix);
        endPoint.transform(matrix);
        arcAPoint.transform(matrix);
        arcBPoint.transform(matrix);
        arcCPoint.transform(matrix);

        // Arc handles are white circles of radius 10 over a shadow. The paint colour is reset here
        // because the stop loop below leaves it set to the last stop's colour.
        fillPaint.setColor(Color.WHITE);

        canvas.drawCircle(arcAPoint.x, arcAPoint.y, 10, GuideLines.shadowPaint);
        canvas.drawCircle(arcAPoint.x, arcAPoint.y, 10, fillPaint);

        canvas.drawCircle(arcBPoint.x, arcBPoint.y, 10, GuideLines.shadowPaint);
        canvas.drawCircle(arcBPoint.x, arcBPoint.y, 10, fillPaint);

        canvas.drawCircle(arcCPoint.x, arcCPoint.y, 10, GuideLines.shadowPaint);
        canvas.drawCircle(arcCPoint.x, arcCPoint.y, 10, fillPaint);

        // The line is built from the transformed points, so getPointAtT gives screen positions for
        // the stops.
        Line line = new Line(startPoint, endPoint);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, GuideLines.paint);

        for(ColorPoint colorPoint : colors)
        {
            if(colorPoint == adjust && removing) continue;//Preview removal
            Point point = line.getPointAtT(colorPoint.f);

            // Component 3 is alpha, and components 0 to 2 are red, green and blue, matching
            // setColor.
            fillPaint.setColor(Color.argb((int)(colorPoint.color[3] * 255),
                    (int)(colorPoint.color[0] * 255),
                    (int)(colorPoint.color[1] * 255),
                    (int)(colorPoint.color[2] * 255)));

            canvas.drawCircle(point.x, point.y, 20, GuideLines.shadowPaint);
            canvas.drawCircle(point.x, point.y, 20, fillPaint);
        }
    }

}
