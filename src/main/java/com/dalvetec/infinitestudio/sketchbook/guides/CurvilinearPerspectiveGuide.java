/*
 * Draws and edits a circular fisheye perspective grid and bends pen input onto one of its curves.
 * The grid is defined in canvas coordinates by a centre point and a diameter: the field radius
 * holds the full width, and the ring lies radius/2 from the centre. onDown either grabs the centre
 * or the rim for editing, or starts a snapping stroke by fitting a vertical and a horizontal
 * circle through the touch and the grid's poles. Once the finger has travelled far enough, onMove
 * picks the nearest of those arcs or the radial line as snapCase, and snap projects each later
 * point onto that choice. onDown must run before onMove and snap, because it resets snapCase and
 * computes the arcs they use.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class CurvilinearPerspectiveGuide extends Guide {

    /**
     * Radius of the arc chosen as snapCase, copied from vRadius or hRadius; it is zero when a
     * straight-line case with no arc is chosen.
     */
    private float snapRadius;
    private Point center = new Point(0, 0);
    /**
     * Its coordinates are never read; it only marks, by identity in adjust, that the rim is being
     * dragged.
     */
    private Point resize = new Point(0, 0);
    /**
     * Full diameter of the grid; the hit test and the top/bottom/left/right helpers all use radius
     * / 2.
     */
    float radius = 1000;
    /**
     * Centres of the circles through top, touch and bottom, and through left, touch and right;
     * null when the touch lies on the matching axis, where the three points are collinear.
     */
    Point vPoint, hPoint;
    float vRadius, hRadius;

    /**
     * These three are sentinels that snap compares by identity; their coordinates hold the anchor
     * for the straight-line and radial cases.
     */
    Point vertical = new Point(0, 0);
    Point horizontal = new Point(0, 0);
    Point relativeVertical = new Point(0, 0);

    public CurvilinearPerspectiveGuide() {
        // The screen midpoint divided by hardwareScale, then mapped by the reverse camera matrix,
        // gives the canvas point under the screen centre; a diameter of twice the larger camera
        // dimension puts the ring well outside the view.
        center = new Point((Camera.screen_w / 2f)/Camera.hardwareScale, (Camera.screen_h / 2)/Camera.hardwareScale);
        radius = Math.max(Camera.w, Camera.h) * 2;

        center.transform(Camera.getReverseMatrix());
    }

    @Override
    public boolean onDown(float x, float y) {
        // Reset per-gesture state so that a snap choice from the previous stroke never carries
        // over.
        perspectiveFactor = 0;
        snapCase = null;
        adjust = null;
        move = false;
        // When unlocked, a touch outside the ring grabs the rim, and a touch within half a touch
        // size (scaled by zoom) of the centre grabs the centre; the rim test runs first.
        if (!lock) {
            //resize
            if (UsefulMethods.dist(x, y, center.x, center.y) > radius / 2) {
                adjust = resize;
            } else if(UsefulMethods.dist(x, y, center.x, center.y) < GuideLines.TOUCH_SIZE / 2f / Camera.getZoom()) {
                adjust = center;
            }
        }

        //snapping
        if (adjust == null) {
            // Any touch that grabs no handle starts snapping, even when the guide is locked.
            snapping = true;
        }
        downX = x;
        downY = y;
        snapX = x;
        snapY = y;
        Point p = new Point(x, y);
        // A touch exactly on the vertical axis leaves no circle, so onMove and snap fall back to a
        // straight vertical line. Example: centre (0,0) and radius 1000 give top (0,-500) and
        // bottom (0,500); a touch at (300,0) yields a circle centred near (-266.7,0) with radius
        // about 566.7.
        if (x == center.x) {
            vPoint = null;
            vRadius = 0;
        } else {
            vPoint = getCenterOfCircle(getTop(), p, getBottom());
            vRadius = new Line(p, vPoint).getLength();
        }
        // Same fallback for the horizontal arc when the touch lies on the horizontal axis.
        if (y == center.y) {
            hPoint = null;
            hRadius = 0;
        } else {
            hPoint = getCenterOfCircle(getLeft(), p, getRight());
            hRadius = new Line(p, hPoint).getLength();
        }
        setStartDistance(new Point(x, y));
        // True means the touch is taken as a handle edit rather than a stroke.
        return adjust != null;
    }

    // Center of the circle through three points, found where the perpendicular bisectors of two chords meet
    private Point getCenterOfCircle(Point p1, Point p2, Point p3) {
        Line l1 = new Line(p1, p2);
        Line l2 = new Line(p2, p3);

        Point c1 = l1.getCenter();
        // A quarter turn from the chord's angle gives the bisector direction from the chord
        // midpoint.
        double a1 = l1.getAngle() + Math.PI / 2;
        // intersectsAt meets the infinite lines through both bisectors, so their length does not
        // matter.
        Line b1 = new Line(c1.x, c1.y, c1.x + (float) Math.cos(a1) * 100000f, c1.y + (float) Math.sin(a1) * 100000f);

        Point c2 = l2.getCenter();
        double a2 = l2.getAngle() + Math.PI / 2;
        Line b2 = new Line(c2.x, c2.y, c2.x + (float) Math.cos(a2) * 100000f, c2.y + (float) Math.sin(a2) * 100000f);

        // The bisectors' meeting point is equidistant from all three points.
        return b1.intersectsAt(b2);
    }

    @Override
    public boolean onMove(float x, float y) {
        if (adjust != null) {
            if (adjust == resize) {
                // The diameter becomes twice the finger's distance, so the ring passes under the
                // finger.
                radius = UsefulMethods.dist(center.x, center.y, x, y) * 2;
            } else {
                // move is set on the first event, so the centre jumps to the finger with no drag
                // threshold.
                if (!move) {
                    move = true;
                }
                if (move) {
                    adjust.x = x;
                    adjust.y = y;
                }
            }
            return true;
        } else {
            // The direction is chosen once per stroke, after the finger leaves a circle of
            // TOUCH_SIZE/zoom around the down point; until then snap pins points to the down
            // position.
            if (snapCase == null) {
                if (UsefulMethods.dist(downX, downY, x, y) > GuideLines.TOUCH_SIZE / Camera.getZoom()) {

                    Point p = new Point(x, y);

                    // v is the finger's distance from the vertical arc: the arc point at the same
                    // angle from vPoint is the nearest point on that circle.
                    float v = 0;
                    if (vPoint == null) {
                        v = Math.abs(downX - x);
                    } else {
                        float a = new Line(vPoint, p).getAngle();
                        v = UsefulMethods.dist(x, y, (float) (vPoint.x + vRadius * Math.cos(a)), (float) (vPoint.y + vRadius * Math.sin(a)));
                    }

                    // h is the finger's distance from the horizontal arc, worked out the same way.
                    float h = 0;
                    if (hPoint == null) {
                        h = Math.abs(downY - y);
                    } else {
                        float a = new Line(hPoint, p).getAngle();
                        h = UsefulMethods.dist(x, y, (float) (hPoint.x + hRadius * Math.cos(a)), (float) (hPoint.y + hRadius * Math.sin(a)));
                    }

                    // This is the radial line from the centre through the down point, with the
                    // foot of the perpendicular dropped onto it from the finger.
                    float angle = new Line(center.x, center.y, downX, downY).getAngle();
                    Point p2 = new Point((float)(center.x + 10000*Math.cos(angle)), (float)(center.y + 10000*Math.sin(angle)));
                    Line l = new Line(center, p2);
                    closestPoint(l, p);
                    double theta = (float) (l.getAngle() + Math.PI / 2);
                    Line perpendicular = new Line(p.x, p.y, (float) (p.x + 10000*Math.cos(theta)), (float)(p.y + 10000*Math.sin(theta)));
                    Point h2 = l.intersectsAt(perpendicular);

                    // cp2 takes the larger axis difference to that foot instead of the Euclidean
                    // distance.
                    float cp2 = Math.max(Math.abs(h2.x - p.x), Math.abs(h2.y - p.y));
                    // The smallest distance picks the guide, and ties between v and h go to the
                    // horizontal arc. Example: v=5, h=12, cp2=8 fails the first test, then v<h
                    // selects the vertical arc.
                    if (cp2 < v && cp2 < h) {
                        // relativeVertical keeps the centre and snapAngle keeps the direction, so
                        // snap can rebuild the radial line.
                        snapCase = relativeVertical;
                        snapCase.x = center.x;
                        snapCase.y = center.y;
                        snapAngle = angle;
                    } else if (v < h) {
                        // With no arc, the sentinel keeps the down point so that snap can lock x,
                        // and snapRadius is zero.
                        if (vPoint == null) {
                            snapCase = vertical;
                            snapCase.x = downX;
                            snapCase.y = downY;
                        } else {
                            snapCase = vPoint;
                        }
                        snapRadius = vRadius;
                    } else {
                        if (hPoint == null) {
                            snapCase = horizontal;
                            snapCase.x = downX;
                            snapCase.y = downY;
                        } else {
                            snapCase = hPoint;
                        }
                        snapRadius = hRadius;
                    }
                }
            }
        }
        // Moves made while snapping are never reported as consumed.
        return false;
    }

    @Override
    public boolean onUp() {
        // Ends snapping; the return is true only when a handle edit finished.
        snapping = false;
        if (adjust != null) {
            adjust = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The centre is converted to screen coordinates, and all drawing below happens in screen
        // space.
        Point p = new Point(center.x, center.y);
        p.transform(Camera.getMatrix());

        // The grid is hidden only while a snapped stroke is under way with snap enabled.
        if (showGrid) {
            if (snap && !snapping || !snap) {
                // Half-size in screen pixels, from the camera's scale; w equals h, so the grid is
                // circular.
                float h = Camera.getMatrix().mapRadius(radius / 2f);
                float w = Camera.getMatrix().mapRadius(radius / 2f);
                float top = p.y - h;
                float bottom = p.y + h;
                float left = p.x - w;
                float right = p.x + w;

                // Mapping a horizontal canvas segment reveals the camera rotation, which the
                // canvas rotation then applies to the grid.
                Point l1 = new Point(-10000, 0);
                Point l2 = new Point(10000, 0);
                l1.transform(Camera.getMatrix());
                l2.transform(Camera.getMatrix());
                Line l = new Line(l1, l2);

                canvas.save();
                canvas.rotate((float) Math.toDegrees(l.getAngle()), p.x, p.y);

                // Eleven ellipses share top and bottom, with half-width (x/10)^0.8 of the ring:
                // x=0 is the vertical centre line, x=5 about 0.574, and x=10 the full circle. The
                // exponent below 1 spaces the inner ellipses wider than the outer ones.
                for (int x = 0; x <= 10; x++) {
                    float xRad = (float) Math.pow((float) x / 10f, .8f) * w;
                    canvas.drawOval(new RectF(p.x - xRad, top, p.x + xRad, bottom), guideStroke);
                }
                // The same spacing is used for the ellipses that share left and right.
                for (int y = 0; y <= 10; y++) {
                    float yRad = (float) Math.pow((float) y / 10f, .8f) * h;
                    canvas.drawOval(new RectF(left, p.y - yRad, right, p.y + yRad), guideStroke);
                }

                // Undo the rotation before the hint and the handle are drawn.
                canvas.restore();
            }
        }

        // The hint follows the last snapped point, converted to screen coordinates.
        if (snap && snapping) {
            Point p2 = new Point(snapX, snapY);
            p2.transform(Camera.getMatrix());
            drawHint(canvas, p2.x, p2.y);
        }

        // The centre handle shows only when the guide is not snapping and not locked, and it is
        // highlighted while dragged.
        if (!snapping && !lock) {
            drawControl(canvas, moveDrawable, p.x, p.y, 0, adjust == center);
        }
    }

    @Override
    public boolean snap(Point point) {
        if (snap && snapping) {
            // Before a direction is chosen, the stroke is held at the down point.
            if (snapCase == null) {
                point.x = downX;
                point.y = downY;
            } else if (snapCase == vertical) {
                point.x = snapCase.x;
                updateSnapPoint(point);
            } else if (snapCase == horizontal) {
                point.y = snapCase.y;
                updateSnapPoint(point);
            } else if (snapCase == relativeVertical) {
                Point p2 = new Point((float) (snapCase.x + 10000*Math.cos(snapAngle)), (float)(snapCase.y + 10000*Math.sin(snapAngle)));
                Line l = new Line(snapCase, p2);
                closestPoint(l, point);
                double theta = (float) (l.getAngle() + Math.PI / 2);
                Line vertical = new Line(point.x, point.y, (float) (point.x + 10000*Math.cos(theta)), (float)(point.y + 10000*Math.sin(theta)));
                Point h = l.intersectsAt(vertical);
                if (h != null) {
                    float hx = h.x - point.x;
                    float hy = h.y - point.y;
                    point.x += hx;
                    point.y += hy;
                }
                updateSnapPoint(point);
            } else {
                float angle = new Line(snapCase, point).getAngle();
                point.x = (float) (snapCase.x + snapRadius*Math.cos(angle));
                point.y = (float) (snapCase.y + snapRadius*Math.sin(angle));
                updateSnapPoint(point);
            }
            return true;
        }
        return false;
    }

    /**
     * The four poles of the ring in canvas coordinates; every fitted arc passes through two of
     * them.
     */
    private Point getBottom() {
        return new Point(center.x, center.y + radius / 2);
    }

    private Point getTop() {
        return new Point(center.x, center.y - radius / 2);
    }

    private Point getLeft() {
        return new Point(center.x - radius / 2, center.y);
    }

    private Point getRight() {
        return new Point(center.x + radius / 2, center.y);
    }

    @Override
    public void transform(Matrix matrix) {
        // Keeps the centre and the diameter in step with canvas transforms; mapRadius rescales the
        // diameter.
        center.transform(matrix);
        radius = matrix.mapRadius(radius);
    }

    @Override
    public void drawHint(Canvas canvas, float x, float y) {
        if(!showCursor) {
            return;
        }
        // x and y are screen coordinates, so the poles are mapped to screen space before circles
        // are fitted through them.
        Point p = new Point(x, y);
        Point center = new Point(this.center.x, this.center.y);
        center.transform(Camera.getMatrix());

        Point top = getTop();
        Point bottom = getBottom();
        Point left = getLeft();
        Point right = getRight();

        top.transform(Camera.getMatrix());
        bottom.transform(Camera.getMatrix());
        left.transform(Camera.getMatrix());
        right.transform(Camera.getMatrix());

        if (x == center.x) {
            Point p2 = new Point(x, y - 10000);
            Point p3 = new Point(x, y + 10000);
            p2.transform(Camera.getReverseMatrix());
            p3.transform(Camera.getReverseMatrix());
            canvas.drawLine(p2.x, p2.y, p3.x, p3.y, cursorStroke);
        } else {
            // The cursor circle runs through the screen-space poles and the cursor, matching the
            // vertical arcs of the drawn grid.
            Point center2 = getCenterOfCircle(top, p, bottom);
            float r = new Line(p, center2).getLength();
            canvas.drawCircle(center2.x, center2.y, r, cursorStroke);
        }
        if (y == center.y) {
            Point p2 = new Point(x - 10000, y);
            Point p3 = new Point(x + 10000, y);
            p2.transform(Camera.getReverseMatrix());
            p3.transform(Camera.getReverseMatrix());
            canvas.drawLine(p2.x, p2.y, p3.x, p3.y, cursorStroke);
        } else {
            Point center3 = getCenterOfCircle(left, p, right);
            float r = new Line(p, center3).getLength();
            canvas.drawCircle(center3.x, center3.y, r, cursorStroke);
        }

        // The radial hint extends 1000 pixels either side of the cursor along the direction from
        // the centre to the cursor.
        Point c = new Point(this.center.x, this.center.y);
        Point p2 = new Point(x, y);
        c.transform(Camera.getMatrix());
        float angle = new Line(c, p2).getAngle();
        float sx = p2.x - (float) Math.cos(angle) * 1000f;
        float sy = p2.y - (float) Math.sin(angle) * 1000f;
        float ex = (float) Math.cos(angle) * 1000f + p2.x;
        float ey = p2.y + (float) Math.sin(angle) * 1000f;
        canvas.drawLine(sx, sy, ex, ey, cursorStroke);
    }

    public void drawMarker(Canvas canvas, float x, float y, float size) {

    }

    // Distance from the point to the line
    public static float closestPoint(Line l, Point p) {
        float x1 = l.x1;
        float y1 = l.y1;
        float x2 = l.x2;
        float y2 = l.y2;
        float x3 = p.x;
        float y3 = p.y;

        // Uses |AP|² minus the squared projection of AP on AB (Pythagoras); AB must have nonzero
        // length. Example: line (0,0)-(10,0) and point (3,4) give 25 - 30²/100 = 16, so the
        // distance is 4. The point itself is not moved.
        float px = x2-x1;
        float py = y2-y1;
        float dx = x3 - x1;
        float dy = y3 - y1;
        float dAP = (float) (Math.pow(dx, 2) + Math.pow(dy, 2));
        float dAB = (float) (Math.pow(px, 2) + Math.pow(py, 2));

        return (float) Math.sqrt(dAP - Math.pow(px * dx + py * dy, 2) / dAB);
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        // The keys x1, y1 and radius must match those that load reads, and getDouble throws
        // JSONException when one is absent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("x1", center.x);
        jsonObject.put("y1", center.y);
        jsonObject.put("radius", radius);
        return jsonObject;
    }

    @Override
    public void load(JSONObject jsonObject) throws JSONException {
        center.x = (float) jsonObject.getDouble("x1");
        center.y = (float) jsonObject.getDouble("y1");
        radius = (float) jsonObject.getDouble("radius");
    }

    public void setStartDistance(Point p) {
    }
}
