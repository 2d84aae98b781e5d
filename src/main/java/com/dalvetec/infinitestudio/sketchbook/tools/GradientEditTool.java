/*
 * Edits a straight two-point gradient from touches, like the arc tool but without arc handles.
 * onDown sorts the stops and grabs the nearest one, treating the first and last as the ends.
 * onMove drags an end with angle snapping, slides a middle stop, or translates the whole line.
 * onUp deletes a stop dragged off the line, reports a tap on a stop to the listener, or inserts a
 * blended stop where the line was tapped. getColorPoints hands out a sorted list that already
 * leaves out a stop pending removal.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.ColorPoint;
import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;

import java.util.ArrayList;
import java.util.List;

public class GradientEditTool {

    /**
     * The tool's own list, holding the same ColorPoint objects as the constructor's list. A newly
     * added stop is appended unsorted and stays out of order until the next sortColors call.
     */
    private List<ColorPoint> colors = new ArrayList<ColorPoint>();

    private Point a = new Point();
    private Point b = new Point();

    public float downX, downY;

    protected Paint fillPaint = new Paint(1);
    private ColorPoint adjust;

    public final static int START = 0;
    public final static int MID = 1;
    public final static int END = 2;
    private int adjustCase = START;
    /**
     * Index, in the sorted list, of the nearest stop at down time; it decides between START, MID
     * and END.
     */
    private int adjustIndex;

    public boolean move = false;
    public boolean removing = false;

    /**
     * Told about taps that land on a stop without dragging; may be null.
     */
    private OnColorPointPressedListener listener;

    private boolean halfCase = false;

    private boolean set = false;

    /**
     * The entries are copied into a new list, so adding or removing stops here leaves the caller's
     * list unchanged, though the stop objects themselves are shared.
     */
    public GradientEditTool(Point a, Point b, List<ColorPoint> colors, OnColorPointPressedListener listener)
    {
        this.colors.clear();
        for(int i = 0; i < colors.size(); i++)
        {
            this.colors.add(colors.get(i));
        }

        this.a.set(a);
        this.b.set(b);

        this.listener = listener;
    }

    /**
     * Each stop sits at a + (b - a) * f. Sorting first makes index 0 and the last index the two
     * end stops. The hit radius here uses Camera.getGlobalZoom().
     */
    public void onDown(float x, float y) {
        adjust = null;
        if(set)
        {
            a.set(x, y);
            b.set(x, y);

            this.downX = x;
            this.downY = y;
            return;
        }

        final float touchSize = GuideLines.TOUCH_SIZE / Camera.getGlobalZoom();

        ColorPoint closest = null;
        float min = 0;

        sortColors();
        for(int ii = 0; ii < colors.size(); ii++)
        {
            ColorPoint color = colors.get(ii);

            float cx = a.x + (b.x - a.x)*color.f;
            float cy = a.y + (b.y - a.y)*color.f;
            float dst = Line.dist(cx, cy, x, y);
            if(closest == null || dst < min)
            {
                adjustIndex = ii;
                closest = color;
                min = dst;
            }
        }

        // The null check covers an empty list. When nothing is in range, adjust stays null and
        // adjustCase keeps its old value, which onMove ignores because it checks adjust first.
        if(closest != null && min < touchSize)
        {
            adjust = closest;
            if(adjustIndex == 0)
            {
                adjustCase = START;
            }
            else if(adjustIndex == colors.size() - 1)
            {
                adjustCase = END;
            }
            else
            {
                adjustCase = MID;
            }
        }

        move = false;
        removing = false;

        downX = x;
        downY = y;
    }

    /**
     * Once past the hit radius, a drag with no stop grabbed moves both ends by per-event deltas
     * and returns early, which skips the snapping below.
     */
    public void onMove(float x, float y) {
        final float touchSize = GuideLines.TOUCH_SIZE / Camera.getGlobalZoom();

        if(set)
        {
            float dt = Line.dist(downX, downY, x, y);
            float angle = (float) Math.atan2(y - downY, x - downX);
            float snappedAngle = angle + (float) Math.toRadians(Line.snapAngle((float) Math.toDegrees(angle),
                    0.2f, 8, 0));
            if(!halfCase)
            {
                a.set(downX - dt * (float) Math.cos(snappedAngle),
                        downY - dt * (float) Math.sin(snappedAngle));
            }
            b.set(downX + dt * (float) Math.cos(snappedAngle),
                    downY + dt * (float) Math.sin(snappedAngle));
            return;
        }

        if(!move && Line.dist(downX, downY, x, y) > touchSize)
        {
            move = true;
        }

        if(move) {
            if(adjust == null)
            {
                float motionX = x - downX;
                float motionY = y - downY;

                a.x += motionX;
                a.y += motionY;
                b.x += motionX;
                b.y += motionY;

                downX = x;
                downY = y;
                return;
            }
            else {
                switch (adjustCase) {
                    case START:
                        a.x = x;
                        a.y = y;
                        break;
                    case MID:
                        // The middle stop is projected by intersecting the line with a very long
                        // perpendicular through the touch. removing is set when the touch's
                        // perpendicular distance from the line exceeds the hit radius, which is
                        // scaled by Camera.getZoom() here.
                        final float angle = (float) (Math.atan2(b.y - a.y, b.x - a.x) + Math.PI/2);
                        Line line = new Line(a.x, a.y, b.x, b.y);
                        Line clampLine = new Line(
                                x + (1000000 * (float)Math.cos(angle)),
                                y + (1000000 * (float)Math.sin(angle)),
                                x - (1000000 * (float)Math.cos(angle)),
                                y - (1000000 * (float)Math.sin(angle)));
                        Point point = line.intersectsAt(clampLine);
                        removing = closestPoint(a.x, a.y, b.x, b.y, x, y) > GuideLines.TOUCH_SIZE / Camera.getZoom();
                        // t is the projection's distance from a divided by the line length, capped
                        // at 1; as a ratio of distances it is never negative. Sorting is skipped
                        // while the stop is marked for removal.
                        float t = Line.dist(a.x,a.y, point.x, point.y)/
                                Line.dist(a.x, a.y, b.x, b.y);
                        if (t > 1) {
                            t = 1;
                        }

                        adjust.f = t;

                        if (removing) break;

                        sortColors();
                        break;
                    case END:
                        b.x = x;
                        b.y = y;
                        break;
                }

                // Dragged ends are snapped. The angle from the other end to the dragged end goes
                // through Line.snapAngle, and a non-zero result, taken in degrees, is added as an
                // offset, so the dragged end turns about the other end at the same distance dt.
                if(adjustCase == START || adjustCase == END)
                {
                    Point adjustPoint = a;
                    Point otherPoint = b;
                    Point temp;
                    if(adjustCase != START)
                    {
                        temp = adjustPoint;
                        adjustPoint = otherPoint;
                        otherPoint = temp;
                    }
                    float angle = (float) Math.atan2(adjustPoint.y - otherPoint.y,
                            adjustPoint.x - otherPoint.x);
                    float snappedAngle = (float) Math.toRadians(Line.snapAngle((float) Math.toDegrees(angle),
                            0.2f, 8, 0));

                    if(snappedAngle != 0)
                    {
                        final float dt = Line.dist(otherPoint.x, otherPoint.y, adjustPoint.x, adjustPoint.y);
                        adjustPoint.x = (float)(otherPoint.x + dt * Math.cos(angle + snappedAngle));
                        adjustPoint.y = (float)(otherPoint.y + dt * Math.sin(angle + snappedAngle));
                    }
                }
            }
        }
    }

    /**
     * A tap that hit a stop is passed to the listener. A tap that hit nothing adds a stop, but
     * only when there are existing stops to blend from.
     */
    public void onUp() {
        if(set)
        {
            set = false;
            return;
        }

        if(removing)
        {
            // Removal goes by the dragged stop itself; sortColors during the drag may have moved
            // other stops to the index saved on down.
            colors.remove(adjust);
        }

        if(!move)
        {
            if(adjust != null)
            {
                if(listener != null) listener.onColorPointPressed(adjust);
            }
            else if(!colors.isEmpty())
            {
                final float touchSize = GuideLines.TOUCH_SIZE / Camera.getZoom();
                final float angle = (float) (Math.atan2(b.y - a.y, b.x - a.x) + Math.PI/2);
                final Line line = new Line(a.x, a.y, b.x, b.y);
                final Line clampLine = new Line(
                        downX + (1000000 * (float)Math.cos(angle)),
                        downY + (1000000 * (float)Math.sin(angle)),
                        downX - (1000000 * (float)Math.cos(angle)),
                        downY - (1000000 * (float)Math.sin(angle)));
                // As in onMove, the tap is projected onto the line by a perpendicular. The line is
                // then sampled once per unit of its length c, and the fraction of the closest
                // sample goes in closest, where -1 marks it as not yet set.
                final Point intersectPoint = line.intersectsAt(clampLine);

                float closest = -1;
                float min = 20f;
                float c = (float) Math.sqrt(((b.x-a.x)*(b.x-a.x))+((b.y-a.y)*(b.y-a.y)));
                for(int ii = 0; ii <= c; ii++) {

                    float t = ii / c;

                    float x = a.x + ((b.x - a.x) * t);
                    float y = a.y + ((b.y - a.y) * t);
                    float dist = Line.dist(intersectPoint.x, intersectPoint.y, x, y);
                    if(closest == -1 || dist < min)
                    {
                        closest = t;
                        min = dist;
                    }
                }

                //Add a color stop if the touch is close enough to the line
                if(Line.dist(downX, downY, intersectPoint.x, intersectPoint.y) < touchSize)
                {
                    //Find 2 colors to blend
                    int jj = 0;
                    // jj ends at the first stop past the tapped t; outside the stops the nearest
                    // end stop is used.
                    for(jj = 0; jj < colors.size(); jj++)
                    {
                        ColorPoint colorPoint = colors.get(jj);
                        if(colorPoint.f > closest)
                        {
                            break;
                        }
                    }
                    // With stops at 0, 0.5 and 1 and closest at 0.75, jj stops at 2, prev is 0.5,
                    // next is 1, and lerp is 0.5. At either end, equal fractions give lerp 0,
                    // which copies that stop's colour.
                    ColorPoint prev = colors.get(Math.max(jj-1, 0));
                    ColorPoint next = colors.get(Math.min(jj, colors.size()-1));
                    float lerp = next.f == prev.f ? 0 : (closest - prev.f)/(next.f-prev.f);

                    // The locals a and b are floats that hide the end-point fields. Each colour
                    // component is blended by index.
                    final float a = prev.color[0] + (next.color[0] - prev.color[0]) *lerp;
                    final float r = prev.color[1] + (next.color[1] - prev.color[1]) *lerp;
                    final float g = prev.color[2] + (next.color[2] - prev.color[2]) *lerp;
                    final float b = prev.color[3] + (next.color[3] - prev.color[3]) *lerp;

                    final ColorPoint newPoint = new ColorPoint();
                    newPoint.f = closest;
                    newPoint.color[0] = a;
                    newPoint.color[1] = r;
                    newPoint.color[2] = g;
                    newPoint.color[3] = b;

                    adjust = newPoint;

                    // The stop is appended at the end rather than in order; sortColors in the next
                    // onDown or getColorPoints call puts it in place. As adjust, it is also the
                    // stop that setColor recolours.
                    colors.add(newPoint);
                }
            }
        }
    }

    /**
     * Sorts, then returns a new list without the stop pending removal, so callers see the result
     * that draw previews. The stops in it are the live objects.
     */
    public List<ColorPoint> getColorPoints() {
        sortColors();
        List<ColorPoint> colors = new ArrayList<>();
        for(ColorPoint point : this.colors)
        {
            if(removing && adjust == point) continue;
            colors.add(point);
        }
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
     * Replaces the selected stop's array with one built from the packed colour. Nothing happens
     * when no stop is selected.
     */
    public void setColor(int color) {
        if(adjust != null) {
            adjust.color = ColorUtils.getARGBArray(color);
        }
    }

    /**
     * Points are copied and mapped by the global matrix and then the camera matrix, and a stop
     * pending removal is hidden.
     */
    public void draw(Canvas canvas) {
        Point startPoint = a.copy();
        Point endPoint = b.copy();

        Matrix matrix = new Matrix();
        matrix.postConcat(Camera.globalMatrix);
        matrix.postConcat(Camera.getMatrix());

        startPoint.transform(matrix);
        endPoint.transform(matrix);

        Line line = new Line(startPoint, endPoint);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, GuideLines.paint);

        for(ColorPoint colorPoint : colors)
        {
            if(colorPoint == adjust && removing) continue;//Preview removal
            Point point = line.getPointAtT(colorPoint.f);

            fillPaint.setColor(ColorUtils.getARGBInt(colorPoint.color));

            canvas.drawCircle(point.x, point.y, 20, GuideLines.shadowPaint);
            canvas.drawCircle(point.x, point.y, 20, fillPaint);
        }
    }

    /**
     * Selection sort by f. Each pass takes the smallest remaining fraction, and the earliest one
     * on ties because the test is strict: fractions 0.7, 0, 1 come out as 0, 0.7, 1. The result is
     * written back into the same list object.
     */
    public void sortColors() {
        List<ColorPoint> sortedColors = new ArrayList<>();
        while(!colors.isEmpty())
        {
            int index = -1;
            float closest = 0;
            for(int jj = 0; jj < colors.size(); jj++)
            {
                ColorPoint color = colors.get(jj);
                if(index == -1 || color.f < closest)
                {
                    index = jj;
                    closest = color.f;
                }
            }
            sortedColors.add(colors.get(index));
            colors.remove(index);
        }
        for(int jj = 0; jj < sortedColors.size(); jj++)
        {
            colors.add(sortedColors.get(jj));
        }
    }

    /**
     * Returns a distance, not a point: the distance from (x3,y3) to the infinite line through the
     * first two points. It is the square root of the squared distance to the first point minus the
     * squared projection: (0,0), (10,0), (3,4) gives sqrt(25 - 900/100) = 4. The absolute value
     * keeps a difference that rounds slightly below zero from giving NaN.
     */
    float closestPoint(float x1, float y1, float x2, float y2, float x3, float y3) {
        float px=x2-x1;
        float py=y2-y1;
        float dAB= (float) (Math.pow(px,2) + Math.pow(py,2));
        float dAP= (float) (Math.pow(x3-x1,2) + Math.pow(y3-y1,2));
        float dot = ((x3-x1)*px + (y3-y1)*py);

        return (float)Math.sqrt(Math.abs(dAP - Math.pow(dot, 2)/dAB));
    }

    /**
     * Callback for a tap on an existing stop that did not turn into a drag.
     */
    public interface OnColorPointPressedListener {
        void onColorPointPressed(ColorPoint colorPoint);
    }
}
