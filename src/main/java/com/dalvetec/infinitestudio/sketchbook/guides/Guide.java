/*
 * Abstract base for canvas guides that reshape stroke points: subclasses take touch events through
 * onDown, onMove and onUp, move a stroke point in snap, paint themselves in draw and drawHint, and
 * round-trip through getJSON and load. The base holds shared touch state (the down position, the
 * last snap point, the chosen snap anchor and angle, the handle being dragged) and the paints and
 * move icon, which the constructor builds from app resources. drawControl paints circular handles,
 * and the three multi-touch methods pass two-finger gestures to Hand unchanged.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.ui.ThemeManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Guide {

    /**
     * Key names for guide coordinates, radius and angle in serialized JSON objects.
     */
    public static final String JSON_X_1 = "x1";
    public static final String JSON_Y_1 = "y1";
    public static final String JSON_X_2 = "x2";
    public static final String JSON_Y_2 = "y2";
    public static final String JSON_X_3 = "x3";
    public static final String JSON_Y_3 = "y3";
    public static final String JSON_RADIUS = "radius";
    public static final String JSON_ANGLE = "angle";

    protected static final float STROKE_SIZE = 4f;

    protected boolean move;
    /**
     * Touch position captured in onDown, from which subclasses measure drag distance and build
     * snap lines.
     */
    protected float downX;
    protected float downY;
    /**
     * Last snapped location, written by updateSnapPoint; IsometricGuide maps it to screen space to
     * place its hint.
     */
    protected float snapX;
    protected float snapY;
    /**
     * snapAngle is the direction in radians of the line anchored at snapCase; a null snapCase
     * means no direction is chosen yet.
     */
    protected float snapAngle;
    protected Point snapCase;
    /**
     * Handle being dragged; LinearGuide points it at one of its endpoints and compares it with
     * them to pick the highlighted handle.
     */
    protected Point adjust;
    /**
     * Stroke constraint is active only while this is true; the snap implementations do nothing
     * otherwise.
     */
    protected boolean snapping = false;

    public boolean showGrid = true;
    protected Paint cursorStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint guideStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean lock = false;
    public boolean snap = true;
    public boolean showCursor = true;
    /**
     * Half the side of the move icon's square bounds, read once from resources.
     */
    protected int knobSize = (int) Main.res.getDimension(R.dimen.knob_size);
    protected Drawable moveDrawable;
    /**
     * set means the guide still waits for its first placement drag, and setting is true during
     * that drag; LinearGuide clears both in onUp.
     */
    public boolean set = true;
    public boolean setting = false;
    protected float perspectiveFactor = 1;
    protected float startDistance;

    protected Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Handle paints are gray at alpha 100 of 255; the cursor paint uses the highlight color at low
     * alpha for hint lines.
     */
    public Guide(){
        fill.setColor(Color.GRAY);
        fill.setAlpha(100);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(STROKE_SIZE);
        stroke.setColor(Color.GRAY);
        stroke.setAlpha(100);
        cursorStroke.setStyle(Paint.Style.STROKE);
        cursorStroke.setColor(Main.res.getColor(R.color.highlight));
        cursorStroke.setStrokeWidth(2);
        cursorStroke.setAlpha(60);
        guideStroke.setStyle(Paint.Style.STROKE);
        guideStroke.setColor(Color.GRAY);
        guideStroke.setStrokeWidth(2);
        guideStroke.setAlpha(80);
        moveDrawable = Main.res.getDrawable(R.drawable.transform);
        // Bounds are centred on the origin so the icon lands on a handle centre once the canvas is
        // translated there, as drawControl does.
        moveDrawable.setBounds(-knobSize,-knobSize,knobSize,knobSize);
        // SRC_IN turns every visible pixel of the icon white while keeping its shape.
        moveDrawable.setColorFilter(new PorterDuffColorFilter( Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    public abstract void draw(Canvas canvas);
    public abstract void transform(Matrix matrix);
    public abstract boolean onDown(float x, float y);
    public abstract boolean onMove(float x, float y);
    public abstract boolean onUp();
    public abstract boolean snap(Point p);
    public abstract void drawHint(Canvas canvas, float cx, float cy);
    public abstract JSONObject getJSON() throws JSONException;
    public abstract void load(JSONObject obj) throws JSONException;

    protected void updateSnapPoint(Point p){
        snapX = p.x;
        snapY = p.y;
    }

    /**
     * Draws a gray ring of radius 0.6*TOUCH_SIZE around a disc of radius 0.5*TOUCH_SIZE, both
     * scaled by 1.5 when highlighted; e.g. TOUCH_SIZE 40 gives ring 24 and disc 20, or 36 and 30
     * when highlighted.
     */
    public void drawControl(Canvas canvas, Drawable icon, float cx, float cy, float rotation, boolean highlighted){
        float size = GuideLines.TOUCH_SIZE;
        float scale = 1f;
        if(highlighted){
            // fill and stroke are shared paints, so their color and width are set again on every
            // call.
            fill.setColor(ThemeManager.getHighlightColor());
            scale = 1.5f;
        }else{
            fill.setColor(Color.DKGRAY);
        }
        stroke.setStrokeWidth(STROKE_SIZE);
        stroke.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, 0.6f*size*scale, stroke);
        canvas.drawCircle(cx, cy, size*0.5f*scale, fill);
        if(icon == null) return;
        // save/restore keeps the translation and rotation from leaking into later drawing.
        canvas.save();
        canvas.translate(cx, cy);
        if(rotation != 0) canvas.rotate(rotation);
        icon.draw(canvas);
        canvas.restore();
    }

    public float applyPerspectiveFactor(float v){
        return perspectiveFactor;
    }

    public void onMultiDown(float x1, float y1, float x2, float y2){
        Hand.onMultiDown(x1, y1, x2, y2);
    }

    public void onMultiMove(float oldX1, float oldY1, float oldX2, float oldY2){
        Hand.onMultiMove(oldX1, oldY1, oldX2, oldY2);
    }

    public void onMultiUp(Animator.AnimatorListener l){
        Hand.onMultiUp(l);
    }

}
