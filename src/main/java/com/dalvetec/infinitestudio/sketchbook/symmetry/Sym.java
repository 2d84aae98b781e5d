/*
 * Base class for a draggable symmetry guide. Subclasses supply the geometry: center, angle,
 * hit-testing, transform, matrices and drawing. This class turns touch events into Matrix
 * transforms applied to that geometry. A gesture runs onDown, which records the control that was
 * hit, then onMove calls that translate or rotate by the change since the previous event, then
 * onUp, which clears the grab. touchCase, prevX/prevY and adjust are the state shared by these
 * calls; adjust gates all handling, is switched off by releasing the lock control, and is switched
 * back on by a long press on a control.
 */
package com.dalvetec.infinitestudio.sketchbook.symmetry;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.ui.CornerCircleDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Sym {
    /**
     * Last touch position; onMove subtracts it to get a per-event translation delta, so it must be
     * refreshed after every move.
     */
    protected float prevX, prevY;
    /**
     * Which control (NONE, MOVE, ROTATE or LOCK) the current gesture grabbed, as returned by close
     * in onDown.
     */
    protected int touchCase = 0;
    /**
     * Whether the guide's controls are editable; while false, onDown, onMove, onUp and onTap
     * ignore input and only onLongpress can turn it back on.
     */
    protected boolean adjust = true;

    protected static final float STROKE_SIZE = 4f;

    /**
     * Half-width of every knob drawable, read once from resources; the drawables below are bounded
     * to plus or minus this around the origin.
     */
    protected int knobSize = (int) Main.res.getDimension(R.dimen.knob_size);
    protected CornerCircleDrawable control, controlPressed;
    protected Drawable moveDrawable, rotateDrawable, lockDrawable;
    protected Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static final int NONE = 0;
    public static final int MOVE = 1;
    public static final int ROTATE = 2;
    public static final int LOCK = 3;

    public abstract int getType();

    /**
     * Sets the translucent gray paints and loads the white-tinted knob icons, each centered on the
     * origin so drawControl only has to translate the canvas.
     */
    public Sym() {
        fill.setColor(Color.GRAY);
        fill.setAlpha(100);

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(STROKE_SIZE);
        stroke.setColor(Color.GRAY);
        stroke.setAlpha(100);

        control = new CornerCircleDrawable();
        control.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        control.setColor(Color.WHITE);

        controlPressed = new CornerCircleDrawable();
        controlPressed.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        controlPressed.setColor(Color.LTGRAY);

        moveDrawable = Main.res.getDrawable(R.drawable.transform);
        moveDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);

        rotateDrawable = Main.res.getDrawable(R.drawable.guide_rotate);
        rotateDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);

        lockDrawable = Main.res.getDrawable(R.drawable.pen_lock);
        lockDrawable.setBounds(-knobSize, -knobSize, knobSize, knobSize);

        moveDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        lockDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        rotateDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    public abstract Sym copy();

    public abstract void draw(Canvas canvas);

    public abstract List<Matrix> getMatrices();

    public abstract void transform(Matrix m);

    public abstract int close(float x, float y);

    public abstract Point getCenterPoint();

    public abstract float getAngle();

    /**
     * Default for guides with no sectors: every point falls in sector 0.
     */
    public int getClippingPlane(float x, float y) {
        return 0;
    }

    /**
     * Draws a knob at screen coordinates x, y: a gray ring at 0.6 of the touch size and a filled
     * disk at 0.5 of it, both enlarged 1.5 times and highlighted when active. The icon is drawn
     * after translating the canvas, because its bounds are centered on the origin; save/restore
     * keeps that translation from leaking into later drawing.
     */
    public void drawControl(Canvas canvas, Drawable drawable, float x, float y, boolean active) {
        float size = GuideLines.TOUCH_SIZE;
        float insideFactor = 0.5f;
        float outsideFactor = 0.6f;
        float activeFactor = 1.5f;

        //TODO get rid of this factor check
        float factor = active ? activeFactor : 1;
        if (active) fill.setColor(ThemeManager.getHighlightColor());
        else fill.setColor(Color.DKGRAY);

        stroke.setStrokeWidth(STROKE_SIZE);
        stroke.setColor(Color.GRAY);

        canvas.drawCircle(x, y, size * factor * outsideFactor, stroke);
        canvas.drawCircle(x, y, size * factor * insideFactor, fill);
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * A long press on any control re-enables adjust mode after the lock was used; it is consumed
     * only in that case.
     */
    public boolean onLongpress(float touchX, float touchY) {
        if (!adjust) {
            int close = close(touchX, touchY);
            if (close != NONE) {
                adjust = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Tapping the move knob recenters the guide on the view, and tapping the rotate knob snaps it
     * to the nearest right angle; both request a redraw through the main handler.
     */
    public boolean onTap(float x, float y) {
        if (!adjust) return false;
        int close = close(x, y);
        if (close == MOVE) {
            Point center = getCenterPoint();
            Matrix m = new Matrix();
            float w = Camera.w;
            float h = Camera.h;
            // Translates by the offset from the guide center to the middle of the Camera width and
            // height, so the center lands there.
            m.setTranslate(w / 2f - center.x, h / 2f - center.y);
            transform(m);
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            return true;
        } else if (close == ROTATE) {
            Point center = getCenterPoint();
            float angle;
            angle = getAngle();
            // Normalizes the angle from getAngle, in degrees, into the 0 to 360 range before
            // comparing it with the four targets.
            while (angle < 0) {
                angle += 360;
            }
            while (angle > 360) {
                angle -= 360;
            }
            // distance to each of the four right angles, snapping to the nearest one
            float differenceAngle = Line.getDifferenceAngle(angle, 0.0);
            float differenceAngle1 = Line.getDifferenceAngle(angle, 90.0);
            float differenceAngle2 = Line.getDifferenceAngle(angle, 180.0);
            float differenceAngle3 = Line.getDifferenceAngle(angle, 270.0);
            Matrix m = new Matrix();
            // Example: at 100°, the 90° candidate has the smallest magnitude (10), so the guide is
            // rotated about its center by that difference. Each test needs a strictly smaller
            // magnitude than the other three.
            if (Math.abs(differenceAngle) < Math.min(Math.abs(differenceAngle1), Math.min(Math.abs(differenceAngle2), Math.abs(differenceAngle3)))) {
                m.setRotate(differenceAngle, center.x, center.y);
            } else if (Math.abs(differenceAngle1) < Math.min(Math.abs(differenceAngle), Math.min(Math.abs(differenceAngle2), Math.abs(differenceAngle3)))) {
                m.setRotate(differenceAngle1, center.x, center.y);
            } else if (Math.abs(differenceAngle2) < Math.min(Math.abs(differenceAngle1), Math.min(Math.abs(differenceAngle), Math.abs(differenceAngle3)))) {
                m.setRotate(differenceAngle2, center.x, center.y);
            } else if (Math.abs(differenceAngle3) < Math.min(Math.abs(differenceAngle1), Math.min(Math.abs(differenceAngle2), Math.abs(differenceAngle)))) {
                m.setRotate(differenceAngle3, center.x, center.y);
            }
            transform(m);
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            return true;
        }
        return false;
    }


    /**
     * Starts a gesture, returning true only when a control was hit so the caller knows the touch
     * belongs to the guide.
     */
    public boolean onDown(float x, float y) {
        if (!adjust) return false;
        touchCase = close(x, y);

        prevX = x;
        prevY = y;
        return touchCase == 0 ? false : true;
    }

    public boolean onMove(float x, float y) {
        if (adjust && touchCase != NONE) {
            // Dragging the lock is consumed but changes nothing; the lock acts on release in onUp.
            if (touchCase == LOCK) {
                //TODO drag locking
                return true;
            }
            Matrix m = new Matrix();
            if (this.touchCase == MOVE) {
                m.setTranslate(x - prevX, y - prevY);
            } else if (this.touchCase == ROTATE) {
                Point center = getCenterPoint();
                float currentAngle, differenceAngle;
                currentAngle = getAngle();
                // Angle of the finger around the center, converted to degrees; rotating by its
                // difference from the current angle makes the guide's axis follow the finger.
                differenceAngle = (float) Math.toDegrees(Line.angle(center.x, center.y, x, y));
                differenceAngle = Line.getDifferenceAngle(currentAngle, differenceAngle);
                m.setRotate(differenceAngle, center.x, center.y);
            }
            transform(m);
            prevX = x;
            prevY = y;
            return true;
        }
        return false;
    }

    /**
     * Ends a gesture; releasing on the lock leaves adjust mode, which hides controls and stops
     * edits until a long press.
     */
    public boolean onUp() {
        if (!adjust || touchCase == NONE) return false;
        if (touchCase == LOCK) {
            adjust = false;
        }
        touchCase = NONE;
        return true;
    }

    /**
     * Divides the screen touch radius by the global zoom so hit areas stay the same size on
     * screen; at zoom 2 the world-space radius is halved.
     */
    public float getTouchSize() {
        return GuideLines.TOUCH_SIZE / Camera.getGlobalZoom();
    }

    /**
     * Base guides have no serialized form and return null.
     */
    public JSONObject getJSON() throws JSONException {
        return null;
    }

    /**
     * Hides both the plane-count and fan slider rows; subclasses override this to show the ones
     * they use.
     */
    public void bindSettings(Activity activity, View settingsView, View.OnClickListener onClickListener) {
        View planesRow = settingsView.findViewById(R.id.plane_seek_text_row);
        View planesSlider = settingsView.findViewById(R.id.plane_seek_row);
        View fanRow = settingsView.findViewById(R.id.fan_seek_text_row);
        View fanSlider = settingsView.findViewById(R.id.fan_seek_row);
        planesRow.setVisibility(View.GONE);
        planesSlider.setVisibility(View.GONE);
        fanRow.setVisibility(View.GONE);
        fanSlider.setVisibility(View.GONE);
    }
}
