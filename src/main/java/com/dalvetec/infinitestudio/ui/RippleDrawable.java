/*
 * Draws a translucent circular touch ripple behind a view and animates it from the drawable's
 * pressed, focused and hovered states. onStateChange turns state edges into one of two 600 ms
 * animators, startRipple or fadeOut, which write the shared ripple and alpha fields and invalidate
 * the drawable on each frame. draw reads those fields together with the hotspot and bounds to size
 * and shade the circle. The circle is clipped to a round region around the bounds centre. The
 * needsRedraw flag is raised by the animators and lowered by draw.
 */
package com.dalvetec.infinitestudio.ui;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class RippleDrawable extends StateListDrawable implements Drawable.Callback {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean down = false;

    /**
     * Paint alpha at ripple 0 and at ripple 1; draw interpolates linearly between them, so the
     * circle grows fainter as it grows larger.
     */
    private int startAlpha = 40;
    private int restAlpha = 20;

    private Paint background;

    /**
     * Circle centre, in the same coordinates as getBounds(); setHotSpot does not invalidate, so a
     * new value shows on the next draw.
     */
    private float hotSpotX, hotSpotY;

    public RippleDrawable () {
        paint.setColor(Color.GRAY);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {

        // Pressed, focused and hovered all count as active. A press clears wasHovering, so
        // releasing a press never counts as leaving a hover.
        int[] state = getState();
        boolean wasHovering = hovering;
        boolean test = false;
        hovering = false;
        for (int i = 0; i < state.length; i++) {
            int pressed = state[i];
            if (pressed == android.R.attr.state_pressed) {
                test = true;
                wasHovering = false;
            }
            if (pressed == android.R.attr.state_focused) {
                test = true;
            }
            if (pressed == android.R.attr.state_hovered) {
                test = true;
                hovering = true;
            }
        }

        boolean partial = !hovering && wasHovering;

        // Only edges start animations: active while not down starts a ripple, inactive while down
        // starts a fade, and repeated changes in the same direction do nothing.
        if (test && !down) {
            startRipple(hovering);
            down = true;
        } else if (!test && down) {
            fadeOut(partial);
            down = false;
        }
        return super.onStateChange(stateSet);
    }

    private float ripple = 0;
    private float alpha = 1;
    private boolean hovering;

    /**
     * For a press or focus, alpha jumps to 1 and ripple grows from 0 to 1. For a hover, ripple is
     * fixed at 1, so the circle is full size at once and alpha fades in from 0 instead.
     */
    private void startRipple (final boolean partial) {
        if (!partial) {
            alpha = 1;
        } else {
            ripple = 1;
        }
        ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        anim.setInterpolator(decel);
        anim.setDuration(600);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if(partial) {
                    alpha = value;
                } else {
                    ripple = value;
                }
                // Set on every frame and cleared by draw, so needsRedraw() reports whether a frame
                // is still waiting to be painted.
                needsRedraw = true;
                invalidateSelf();
            }

        });
        anim.start();
    }

    private Interpolator decel = new DecelerateInterpolator(1);

    /**
     * Drives alpha from 1 down to 0 and leaves ripple at its last value, so the circle fades out
     * at its current size.
     */
    private void fadeOut (boolean partial) {

        ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        anim.setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator(1));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                alpha = 1-value;
                needsRedraw = true;
                invalidateSelf();
            }

        });
        anim.start();
    }

    private RectF oval = new RectF();

    /**
     * Static, so it is shared by all instances: once clipPath throws on any canvas, every ripple
     * drawn afterwards is unclipped.
     */
    private static boolean clip = true;

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();
        needsRedraw = false;
        if(bounds == null) return;

        // The background circle's diameter is 0.8 of the smaller side, e.g. a radius of 24 for
        // 100x60 bounds.
        if(background != null) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), 0.8f*Math.min(bounds.width(), bounds.height())/2, background);
        }

        // Until the first ripple animation moves ripple off 0, only the background is drawn.
        if(ripple != 0) {

            // With d as the largest dist from the hotspot to the four corners, rad grows from
            // 0.4d·√2 ≈ 0.57d at ripple 0 to d·√2 ≈ 1.41d at ripple 1.
            float flatlandRadius = (float) (0.4f * Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.left, bounds.top),
                    Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.right, bounds.top),
                    Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.right, bounds.bottom),
                    UsefulMethods.dist(hotSpotX, hotSpotY, bounds.left, bounds.bottom)))));

            float nonFlatlandRadius = (float) (0.6f * Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.left, bounds.top),
                    Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.right, bounds.top),
                            Math.max(UsefulMethods.dist(hotSpotX, hotSpotY, bounds.right, bounds.bottom),
                                    UsefulMethods.dist(hotSpotX, hotSpotY, bounds.left, bounds.bottom)))));

            // scaled by sqrt(2) beyond the distance to the farthest corner
            float rad = (flatlandRadius + nonFlatlandRadius * ripple) / (float) (Math.sqrt(2.0) / 2.0);
            float x = hotSpotX;
            float y = hotSpotY;
            oval.set(x - rad, y - rad, x + rad, y + rad);
            paint.getColor();
            // drawColor below paints with this colour and alpha, giving a faint wash over the
            // clipped area while the state is down.
            paint.setAlpha(restAlpha);

            Path path = new Path();
            // The radius is half the larger side, e.g. 50 for 100x60 bounds, so the clip covers
            // the short sides and rounds off the corners.
            path.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.max(bounds.width(), bounds.height()) / 2.0f, Path.Direction.CW);

            // Saving and restoring keeps the clip from affecting anything drawn on this canvas
            // after the ripple.
            int clipped = canvas.save();
            if(clip) {
                try {
                    canvas.clipPath(path);
                } catch (Exception e) {
                    clip = false;
                }
            }
            if (down) {
                canvas.drawColor(paint.getColor());
            }

            float a = alpha;
            if(hovering) {
                a = alpha*.2f;
            }
            // Example: ripple 0.5 and alpha 1 give (40 + (20 - 40) * 0.5) * 1 = 30. While hovering
            // at ripple 1 and full alpha, 20 * 0.2 = 4.
            paint.setAlpha((int) ((startAlpha + (restAlpha-startAlpha)*ripple)*a));

            canvas.drawOval(oval, paint);
            canvas.restoreToCount(clipped);
        }
    }

    boolean needsRedraw() {
        return needsRedraw;
    }

    private boolean needsRedraw;

    /**
     * Returning true makes the framework deliver state changes to onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {}

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {}

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public void setAlpha(int i) {}

    public void setHotSpot(float x, float y) {
        hotSpotX = x;
        hotSpotY = y;
    }

    public void setBackgroundColor(int backgroundColor) {
        // A value of 0 (fully transparent) drops the paint, so draw skips the background circle.
        if(backgroundColor == 0) {
            background = null;
        } else {
            background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(backgroundColor);
        }
    }
}
