/*
 * Edits a sweep gradient. startPoint is the center, and the distance to endPoint is the radius.
 * The direction to endPoint is the base angle, and each ColorPoint sits on that circle at base
 * angle + f * spread. onDown sorts a touch into grabbing a handle, or into landing inside or
 * outside the circle; onMove applies the drag for that case, and onUp either deletes a handle
 * dragged onto a neighbor or inserts a blended color where the rim was tapped. The three share
 * adjust, adjustCase, move, removing and the down coordinates, so they must run in down, move, up
 * order.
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

public class SweepEditTool {

    /**
     * Hit radius in screen pixels; every use divides it by Camera.getZoom() so the tolerance stays
     * the same size on screen at any zoom, matching draw, which scales world lengths by the zoom.
     */
    public final int TOUCH_SIZE = 40;
    /**
     * Handle cases follow list position, not angle: the first color point is START, the last END,
     * any other MID; INSIDE and OUTSIDE mark touches that missed every handle.
     */
    public final static int START = 0;
    public final static int MID = 1;
    public final static int END = 2;
    private final static int INSIDE = 4;
    private final static int OUTSIDE = 5;
    private Point startPoint;
    private Point endPoint;
    private List<ColorPoint> colors = new ArrayList<>();
    private ColorPoint adjust;
    protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int adjustCase = 0;
    /**
     * Angular span in radians that f values are scaled by; a point with f = 0.5 and spread π sits
     * a quarter turn from the base angle.
     */
    private float spread = (float) Math.PI * 2;
    /**
     * Set once a drag passes the touch threshold; until then onMove changes nothing, and onUp
     * treats an unmoved touch with no handle as a tap.
     */
    public boolean move = false;
    /**
     * True while a MID handle is dragged within touch range of a list neighbor; draw hides that
     * handle and onUp deletes it.
     */
    public boolean removing = false;
    /**
     * Drag anchor; in the translate cases it follows the pointer so each onMove applies only the
     * increment since the previous call.
     */
    public float downX;
    public float downY;

    /**
     * Keeps the given points and list by reference, so edits act on the caller's Point and
     * ColorPoint objects and list directly.
     */
    public SweepEditTool(Point first, Point second, List<ColorPoint> colors, float spread){
        this.startPoint = first;
        this.endPoint = second;
        this.colors = colors;
        this.spread = spread;
    }

    public void onDown(float x, float y){
        //Cycle through the color points and check for any that intersect the touch
        adjust = null;
        adjustCase = 0;
        Point startCopy = startPoint.copy();
        Point endCopy = endPoint.copy();
        Line line = new Line(startCopy, endCopy);
        float length = line.getLength();
        float angle = line.getAngle();
        float minDist = 0;
        ColorPoint minColor = null;
        // Linear search for the handle whose rim position is nearest the touch; ties keep the
        // earlier point because only a strictly smaller distance replaces it.
        for(int i = 0; i < colors.size(); i++){
            ColorPoint colorPoint = colors.get(i);
            float a = colorPoint.f;
            Point projectedPoint = Line.project(startCopy, length, (a * spread) + angle);
            float d = UsefulMethods.dist(projectedPoint.x, projectedPoint.y, x, y);
            if(minColor == null || d < minDist){
                minDist = d;
                minColor = colorPoint;
            }
        }
        // A handle is grabbed only within the threshold; otherwise the touch is INSIDE when closer
        // to the center than the radius, e.g. radius 200 and touch 150 away, and OUTSIDE beyond
        // it.
        if (minDist < TOUCH_SIZE / Camera.getZoom()) {
            //Make sure the touch is close enough to the point
            adjust = minColor;
            int index = colors.indexOf(adjust);
            if(index == 0) adjustCase = START;
            else if(index == colors.size() - 1) adjustCase = END;
            else adjustCase = MID;
        } else if(UsefulMethods.dist(startCopy.x, startCopy.y, x, y) < length) {
            adjustCase = INSIDE;
        } else {
            adjustCase = OUTSIDE;
        }
        removing = false;
        move = false;
        downX = x;
        downY = y;
    }

    public void onMove(float x, float y){
        Point startCopy = startPoint.copy();
        Point endCopy = endPoint.copy();
        Line line = new Line(startCopy, endCopy);
        float length = line.getLength();
        float angle = line.getAngle();
        // Dragging starts only after the pointer leaves the threshold circle around the down
        // position, so a tap does not nudge the geometry.
        if(move == false){
            if (UsefulMethods.dist(downX, downY, x, y) > TOUCH_SIZE / Camera.getZoom()) {
                move = true;
            }
        }
        if(move) {
            //Move the point without breaking order
            float dx = x - downX;
            float dy = y - downY;

            switch (adjustCase) {
                case MID:
                    if (adjust != null) {
                        //TODO:  Guarantee the points angle
                        Line line1 = new Line(startCopy.x, startCopy.y, x, y);
                        // Fraction from the angle between center→touch and the base direction;
                        // negative offsets are raised by spread before dividing, e.g. spread π and
                        // offset -π/4 give f = 0.75.
                        float a = line1.getAngle() - angle;
                        if(a < 0) a += spread;
                        adjust.f = a / spread;
                        // Re-sorting moves the dragged point to its new place; its list neighbors,
                        // wrapping between first and last, are then checked, and coming within
                        // touch range of either flags it for removal.
                        Collections.sort(colors);
                        int index = colors.indexOf(adjust);
                        int prev = index == 0 ? colors.size() - 1 : index - 1;
                        int next = index == colors.size() - 1 ? 0 : index + 1;
                        ColorPoint a1 = colors.get(prev);
                        ColorPoint b1 = colors.get(next);
                        float a2 = a1.f;
                        float b2 = b1.f;
                        Point pointA = Line.project(startCopy, length, (a2 * spread) + angle);
                        Point pointB = Line.project(startCopy, length, (b2 * spread) + angle);
                        if (UsefulMethods.dist(pointA.x, pointA.y, x, y) < TOUCH_SIZE / Camera.getZoom() ||
                                UsefulMethods.dist(pointB.x, pointB.y, x, y) < TOUCH_SIZE / Camera.getZoom()) {
                            removing = true;
                        } else {
                            removing = false;
                        }
                    }
                    break;
                case START:
                case OUTSIDE:
                    //Move the end point
                    endPoint.x += dx;
                    endPoint.y += dy;
                    downX = x;
                    downY = y;
                    break;
                case INSIDE:
                    //Move the Center
                    startPoint.x += dx;
                    startPoint.y += dy;
                    endPoint.x += dx;
                    endPoint.y += dy;
                    downX = x;
                    downY = y;
                    break;
                case END: {
                    //Control the end of the system
                    float degrees = (float) Math.toDegrees(angle);
                    float degrees1 = (float) Math.toDegrees(new Line(startCopy,new Point(x, y)).getAngle());
                    float min = Math.min(degrees, degrees1);
                    float max = Math.max(degrees, degrees1);
                    // spread becomes the unsigned angle between the base direction and
                    // center→touch, e.g. base 30° and touch 120° give 90°, so spread = π/2.
                    float diff = Math.abs(max - min) % 360;
                    spread = (float) Math.toRadians(diff);
                    break;
                }

            }
        }
    }

    public void onUp(){
        if(removing){
            //Remove a point because it is out of order
            colors.remove(adjust);
        }
        //TODO: If it's not moving then we are adding colors to it
        if(!move && adjust == null){
            Point startCopy = startPoint.copy();
            Point endCopy = endPoint.copy();
            Line line = new Line(startCopy, endCopy);
            float angle = line.getAngle();
            float length = line.getLength();
            Line line1 = new Line(startCopy,new Point(downX, downY));
            if (Math.abs(line1.getLength() - length) < TOUCH_SIZE / Camera.getZoom()) {
                // Tap angle as a fraction of spread, measured from the base angle.
                float a = (line1.getAngle() - angle) / spread;

                //find the first point where the color point's position is greater than a
                int index = 0;
                while(index < colors.size() && !(colors.get(index).f > a)) index++;

                //find the prev and next points
                index = index == 0 ? colors.size() - 1 : index - 1;
                int prev = index;
                int next = index == colors.size() - 1 ? 0 : index + 1;

                //blend the colors
                ColorPoint first = colors.get(prev);
                ColorPoint second = colors.get(next);
                // Neighbors come from the scan above, which expects ascending f: with f values 0,
                // 0.2, 0.6, 1 and a = 0.3 the scan stops at 0.6, giving prev 0.2 and next 0.6, so
                // ratio = 0.1 / 0.4 = 0.25 and each channel lies a quarter of the way from first
                // to second. If a is below every f, prev wraps to the last point.
                float ratio = (a - first.f) / (second.f - first.f);
                float r = first.color[0] + (second.color[0] - first.color[0]) * ratio;
                float g = first.color[1] + (second.color[1] - first.color[1]) * ratio;
                float b = first.color[2] + (second.color[2] - first.color[2]) * ratio;
                float al = first.color[3] + (second.color[3] - first.color[3]) * ratio;

                //create and add the created color point
                adjust = new ColorPoint(a, new float[]{r, g, b, al});
                // The new point becomes adjust, so a following setColor recolors it.
                colors.add(adjust);
                Collections.sort(colors);
            }
        }
    }

    public List<ColorPoint> getColorPoints(){
        return colors;
    }
    public Point getStartPoint(){
        return startPoint;
    }
    public Point getEndPoint(){
        return endPoint;
    }
    public float getSpread(){
        return spread;
    }
    public ColorPoint getAdjustPoint(){
        return adjust;
    }

    /**
     * Converts a packed ARGB int into the 0–1 floats of color in red, green, blue, alpha order;
     * nothing happens when no handle is selected.
     */
    public void setColor(int color){
        if(adjust != null) {
            adjust.color[0] = Color.red(color) / 255f;
            adjust.color[1] = Color.green(color) / 255f;
            adjust.color[2] = Color.blue(color) / 255f;
            adjust.color[3] = Color.alpha(color) / 255f;
        }
    }

    public void draw(Canvas canvas){
        Point startCopy = startPoint.copy();
        Point endCopy = endPoint.copy();
        // World-to-screen matrix: globalMatrix first, then the camera matrix; the rim radius is
        // scaled by zoom to match.
        Matrix matrix = new Matrix();
        matrix.postConcat(Camera.globalMatrix);
        matrix.postConcat(Camera.getMatrix());
        Line line = new Line(startCopy, endCopy);
        float length = line.getLength();
        Point startTransform = new Point(startCopy.x, startCopy.y);
        startTransform.transform(matrix);
        Point endTransform = new Point(endCopy.x, endCopy.y);
        endTransform.transform(matrix);
        float angle = line.getAngle();
        canvas.drawCircle(startTransform.x, startTransform.y, length * Camera.getZoom(), GuideLines.paint);
        for(ColorPoint point : colors){
            // The handle flagged for removal is hidden; each other point gets a fixed 20-pixel
            // screen dot, shadow first, then its own color.
            if(point != adjust || !removing) {
                float a = point.f;
                Point projectedPoint = Line.project(startCopy, length, (a * spread) + angle);
                projectedPoint.transform(matrix);
                int alpha = (int) (point.color[3] * 255);
                int red = (int) (point.color[0] * 255);
                int green = (int) (point.color[1] * 255);
                int blue = (int) (point.color[2] * 255);
                fillPaint.setColor(Color.argb(alpha, red, green, blue));
                canvas.drawCircle(projectedPoint.x, projectedPoint.y, 20, GuideLines.shadowPaint);
                canvas.drawCircle(projectedPoint.x, projectedPoint.y, 20, fillPaint);
            }
        }
    }

}
