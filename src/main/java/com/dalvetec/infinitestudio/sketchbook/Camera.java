/*
 * Holds the sketchbook's view transform as static state and changes it either directly or through
 * short ValueAnimator runs. The shared `matrix` maps content to screen and carries hardwareScale.
 * getMatrix divides that scale back out, and getReverseMatrix and getPreview invert the result to
 * go from screen to content. Each animation snapshots the matrix, rebuilds it every frame from
 * that snapshot plus an interpolated transform, and clears `animator` on end; while `animator` is
 * set, setMatrix and the animated calls return without effect. A separate group of scalar fields
 * (tx, ty, zoom, deg, px, py, mirror) drives applyMatrix(Point) instead of the matrix.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;

public class Camera {


    /**
     * Extra transform that getRotationInRadians applies to a line before the camera matrix;
     * getGlobalZoom multiplies its scale with the camera zoom.
     */
    public static Matrix globalMatrix = new Matrix();
    /**
     * Camera transform from content to screen pixels, with hardwareScale included; it is the
     * matrix concatenated onto the canvas.
     */
    public static Matrix matrix = new Matrix();
    /**
     * Device scale folded into `matrix`; getMatrix(true) divides it out and the centering and
     * animation code multiply it back in.
     */
    public static float hardwareScale = 1f;
    /**
     * Scalar view state read only by applyMatrix(Point) and changed by reset() and fullscreen();
     * `matrix` is not derived from it.
     */
    public static float tx;
    public static float ty;
    public static float zoom = 1;
    public static float deg;
    public static float px;
    public static float py;
    /**
     * Horizontal sign used in applyMatrix(Point): -1 mirrors x, 1 leaves it.
     */
    public static int mirror = 1;
    public static float startX;
    public static float startY;

    /**
     * The single running animation; non-null from start until its end callback, which is what
     * isAnimating reports.
     */
    private static ValueAnimator animator;
    public static final float TEST_SCREEN_W = 854f;
    public static final float TEST_SCREEN_H = 480f;

    /**
     * When false, applyMatrix(Point) skips rotation and snapToOrthagonalDirection snaps with the
     * stronger fixed settings.
     */
    public static boolean rotate = true;
    /**
     * View size in pixels; its corners are the points the centering and reset code map through the
     * camera.
     */
    public static int screen_w;
    public static int screen_h;

    /**
     * Content size; center() fits it to the screen and the non-local rotate spins around its
     * middle.
     */
    public static int w;
    public static int h;

    public static Matrix getMatrix() {
        return getMatrix(true);
    }

    /**
     * Returns a copy, so callers may modify it freely; with scale true the result is post-scaled
     * by 1/hardwareScale, giving screen coordinates free of the device scale.
     */
    public static Matrix getMatrix(boolean scale) {
        Matrix m = new Matrix();
        m.set(matrix);

        // factor out the hardware scale if there is one
        if (scale) {
            m.postScale(1f/hardwareScale, 1f/hardwareScale);
        }

        return m;
    }

    /**
     * Inverts the hardware-scale-free matrix, so it maps screen points back to content
     * coordinates; if the matrix cannot be inverted, m stays whatever invert leaves it.
     */
    public static Matrix getReverseMatrix() {
        Matrix m = new Matrix();
        Camera.getMatrix().invert(m);
        return m;
    }

    /**
     * Ignored while an animation runs, because every frame overwrites `matrix` from the
     * animation's own snapshot anyway.
     */
    public static void setMatrix(Matrix cm) {
        if(isAnimating()) {
            return;
        }
        matrix.set(cm);
    }

    /**
     * mapRadius(1) gives the average scale of the unit radius, so a rotation or flip does not
     * change the reported zoom.
     */
    public static float getZoom() {
        return getMatrix().mapRadius(1f);
    }

    /**
     * Moves the screen corners, as currently mapped, onto a screen-sized rectangle offset by half
     * the size difference, scales about the screen center, restores hardwareScale and
     * post-concatenates the result onto `matrix`.
     */
    public static void center() {
        Point otl = new Point(0, 0);
        Point otr = new Point(screen_w, 0);
        Point obr = new Point(screen_w, screen_h);
        Point obl = new Point(0, screen_h);
        Matrix matrix = getMatrix();
        otl.transform(matrix);
        otr.transform(matrix);
        obr.transform(matrix);
        obl.transform(matrix);

        float x = (screen_w - w) / 2f;
        float y = (screen_h - h) / 2f;
        Point ntl = new Point(x, y);
        Point ntr = new Point(x + screen_w, y);
        Point nbr = new Point(x + screen_w, y + screen_h);
        Point nbl = new Point(x, y + screen_h);

        // Picks the larger of the two size ratios: for an 854x480 screen and 854x960 content, zoom
        // starts at 1, 480*1 < 960, so it becomes 960/480 = 2.
        float zoom = w / (float)screen_w;
        if(screen_h * zoom < h) { // checks for vertical
            zoom = h / (float)screen_h;
        }

        Matrix transform = new Matrix();
        transform.setPolyToPoly(new float[]{otl.x, otl.y, otr.x, otr.y, obr.x, obr.y, obl.x, obl.y}, 0,
                new float[]{ntl.x, ntl.y, ntr.x, ntr.y, nbr.x, nbr.y, nbl.x, nbl.y}, 0, 4);
        // A zero or negative zoom (zero w and h) skips scaling instead of collapsing the matrix.
        if (zoom > 0) {
            transform.postScale(zoom, zoom, screen_w / 2f, screen_h / 2f);
        }
        transform.postScale(hardwareScale, hardwareScale);
        Camera.matrix.postConcat(transform);
    }

    /**
     * Animated version of center(): corners move linearly from their current spot to the target
     * and the scale grows from 1 to endZoom over 400 ms, each frame rebuilt from the snapshot u.
     */
    public static void animateCenter(final ValueAnimator.AnimatorUpdateListener listener) {
        if(isAnimating()) {
            return;
        }

        final Point otl = new Point(0, 0);
        final Point otr = new Point(screen_w, 0);
        final Point obr = new Point(screen_w, screen_h);
        final Point obl = new Point(0, screen_h);
        // Unlike center(), corners are mapped through the matrix with hardwareScale still in it.
        Matrix mtx = getMatrix(false);
        otl.transform(mtx);
        otr.transform(mtx);
        obr.transform(mtx);
        obl.transform(mtx);

        float x = (screen_w - w) / 2f;
        float y = (screen_h - h) / 2f;
        final Point ntl = new Point(x, y);
        final Point ntr = new Point(x + screen_w, y);
        final Point nbr = new Point(x + screen_w, y + screen_h);
        final Point nbl = new Point(x, y + screen_h);

        // The zoom is interpolated from 1 to endZoom so that the scale changes smoothly
        // along with the corner interpolation.
        float zoom = w / (float)screen_w;
        if(screen_h * zoom < h) { // checks for vertical
            zoom = h / (float)screen_h;
        }
        final float endZoom = zoom;

        final Matrix u = new Matrix();
        u.set(getMatrix(false)); // does not apply hardwareScale

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                Matrix transform = new Matrix();

                float[] fromCorners = new float[]{otl.x, otl.y, otr.x, otr.y, obr.x, obr.y, obl.x, obl.y};

                transform.setPolyToPoly(fromCorners, 0,
                        new float[]{otl.x + (ntl.x - otl.x) * value, otl.y + (ntl.y - otl.y) * value,
                                otr.x + (ntr.x - otr.x) * value, otr.y + (ntr.y - otr.y) * value,
                                obr.x + (nbr.x - obr.x) * value, obr.y + (nbr.y - obr.y) * value,
                                obl.x + (nbl.x - obl.x) * value, obl.y + (nbl.y - obl.y) * value}, 0, 4);

                // Restarting from the snapshot each frame keeps the transform from compounding
                // across frames.
                matrix.set(u);
                if (endZoom > 0) {
                    // At value 0 the factor is 1 and at value 1 it is endZoom; endZoom 2 at value
                    // 0.5 gives 1.5.
                    float factor = 1 + (endZoom - 1) * value;
                    transform.postScale(factor, factor, screen_w / 2f, screen_h / 2f);
                }
                transform.postScale(hardwareScale, hardwareScale);
                matrix.postConcat(transform);

                // The caller's listener runs after `matrix` is updated, so it can redraw with the
                // current frame.
                if(listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the animator ends the busy state that isAnimating and setMatrix check.
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Expects from and to as eight floats each, four x,y corners in top-left, top-right,
     * bottom-right, bottom-left order; over 400 ms it maps the from corners toward the to corners
     * and post-concatenates that onto the start snapshot.
     */
    public static void animate(float[] from, float[] to, final ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        if(isAnimating()) {
            return;
        }

        // Corners are read once here, so later changes to the caller's arrays do not affect the
        // run.
        final Point otl = new Point(from[0], from[1]);
        final Point otr = new Point(from[2], from[3]);
        final Point obr = new Point(from[4], from[5]);
        final Point obl = new Point(from[6], from[7]);
        final Point ntl = new Point(to[0], to[1]);
        final Point ntr = new Point(to[2], to[3]);
        final Point nbr = new Point(to[4], to[5]);
        final Point nbl = new Point(to[6], to[7]);

        final Matrix u = new Matrix();
        u.set(getMatrix(false));

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                Matrix transform = new Matrix();
                transform.setPolyToPoly(new float[]{otl.x, otl.y, otr.x, otr.y, obr.x, obr.y, obl.x, obl.y}, 0,
                        new float[]{otl.x + (ntl.x - otl.x) * value, otl.y + (ntl.y - otl.y) * value,
                                otr.x + (ntr.x - otr.x) * value, otr.y + (ntr.y - otr.y) * value,
                                obr.x + (nbr.x - obr.x) * value, obr.y + (nbr.y - obr.y) * value,
                                obl.x + (nbl.x - obl.x) * value, obl.y + (nbl.y - obl.y) * value}, 0, 4);

                // hardwareScale is applied after the interpolated transform
                transform.postScale(hardwareScale, hardwareScale);
                matrix.set(u);
                matrix.postConcat(transform);

                if(animatorUpdateListener != null) {
                    animatorUpdateListener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Post-concatenates the camera onto whatever transform the canvas already holds, so it is
     * usually called once per draw on a fresh canvas state.
     */
    public static void applyMatrix(Canvas canvas) {
        canvas.concat(matrix);
    }

    /**
     * Maps p in place with the scalar fields only: translate by tx,ty, scale by zoom (x sign from
     * mirror) about px,py, then rotate by deg about the same pivot when rotate is set.
     */
    public static void applyMatrix(Point p) {
        Matrix m = new Matrix();
        m.setTranslate(tx, ty);
        m.postScale(mirror * zoom, zoom, px, py);
        if(rotate) {
            m.postRotate(deg, px, py);
        }

        float[] fs = new float[]{p.x, p.y};
        m.mapPoints(fs);
        p.x = fs[0];
        p.y = fs[1];
    }

    /**
     * Resets only the scalar fields; `matrix` and mirror keep their values.
     */
    public static void reset() {
        tx = 0;
        ty = 0;
        px = 0;
        py = 0;
        zoom = 1;
        deg = 0;
    }

    /**
     * Centers `matrix`, then picks a scalar zoom: for an 854x480 screen and 1708x480 content,
     * yzoom 1 beats xzoom 0.5, but 480*1 is not below 480, so zoom becomes 0.5.
     */
    public static void fullscreen() {
        Camera.center();
        float yzoom = Camera.screen_h / (float)Camera.h;
        float xzoom = Camera.screen_w / (float)Camera.w;

        if(yzoom > xzoom) {
            if(Camera.h * yzoom < Camera.screen_h) {
                Camera.zoom = yzoom;
            } else {
                Camera.zoom = xzoom;
            }
        } else {
            if(Camera.w * xzoom < Camera.screen_w) {
                Camera.zoom = xzoom;
            } else {
                Camera.zoom = yzoom;
            }
        }
        Camera.deg = 0;

        // Runs after the zoom is set, so whatever PaintManager.create reads from Camera already
        // sees the new values.
        PaintManager.create();

        Camera.mirror = 1;
    }

    /**
     * Maps the screen's top-left and bottom-right corners back into content space; only these two
     * corners are used for the rectangle.
     */
    public static RectF getPreview() {
        Point p0 = new Point(0, 0);
        Point p1 = new Point(screen_w, screen_h);

        Matrix reverseMatrix = getReverseMatrix();
        p0.transform(reverseMatrix);
        p1.transform(reverseMatrix);

        return new RectF(p0.x, p0.y, p1.x, p1.y);
    }


    public static Matrix getReverseGlobalMatrix() {
        Matrix matrix = new Matrix();
        getGlobalMatrix().invert(matrix);
        return matrix;
    }

    private static Matrix getGlobalMatrix() {
        Matrix m = new Matrix();
        m.set(globalMatrix);

        return m;
    }

    /**
     * Returns 1 when no global matrix exists; otherwise the global scale times the camera zoom,
     * e.g. 2 and 1.5 give 3.
     */
    public static float getGlobalZoom() {
        if(globalMatrix == null) {
            return 1;
        }
        return globalMatrix.mapRadius(1) * getZoom();
    }

    /**
     * A very long horizontal line goes through the global matrix first, then the camera, and the
     * angle the Line reports for the result is the combined rotation.
     */
    public static float getRotationInRadians() {
        Line l = new Line(-100000, 0, 100000, 0);
        l.transform(globalMatrix);
        l.transform(Camera.getMatrix());
        return l.getAngle();
    }

    public static float getRotationInDegrees() {
        return (float)Math.toDegrees(getRotationInRadians());
    }

    /**
     * Over 400 ms rotates by degrees from a snapshot; local rotates in screen space around px,py
     * after the camera, otherwise content rotates around its middle (w/2, h/2) before the camera.
     */
    public static void rotate(final float degrees, final float px, final float py, final boolean local, final ValueAnimator.AnimatorUpdateListener updateListener) {
        if(isAnimating()) {
            return;
        }

        final Matrix matrix = new Matrix();
        matrix.set(Camera.matrix);

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                Matrix temp = new Matrix();
                if(local) {
                    // preConcat yields rotation times snapshot, so the rotation acts on points
                    // after the camera has mapped them.
                    temp.setRotate(degrees * value, px, py);
                    temp.preConcat(matrix);
                } else {
                    temp.setRotate(degrees * value, w / 2f, h / 2f);
                    temp.postConcat(matrix);
                }
                Camera.matrix.set(temp);

                if(updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Over 400 ms the x scale goes from 1 through 0 at the midpoint to -1, mirroring horizontally;
     * the local and non-local cases order the scale against the snapshot as rotate does.
     */
    public static void flip(final float px, final float py, final boolean local, final ValueAnimator.AnimatorUpdateListener updateListener) {
        if(isAnimating()) {
            return;
        }

        final Matrix matrix = new Matrix();
        matrix.set(Camera.matrix);

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                Matrix temp = new Matrix();
                if(local) {
                    temp.setScale(1 + (-2 * value), 1, px, py);
                    temp.preConcat(matrix);
                } else {
                    temp.setScale(1 + (-2 * value), 1, screen_w / 2f, screen_h / 2f);
                    temp.postConcat(matrix);
                }

                Camera.matrix.set(temp);

                if(updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Runs a 200 ms animation with no frame work; its only effect is that isAnimating is true
     * meanwhile, blocking setMatrix and new animations.
     */
    public static void animate() {
        if(Camera.isAnimating()) {
            return;
        }

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Rotates the combined view onto the nearest snapped angle about px,py (a content-space pivot,
     * since the snapshot follows the rotation) over 100 ms, forwarding each lifecycle event to
     * animatorListener.
     */
    public static void settleOrientation(final float px, final float py, final ValueAnimator.AnimatorUpdateListener updateListener, final Animator.AnimatorListener animatorListener) {
        if(isAnimating()) {
            return;
        }

        // The snapped value is used as the rotation still needed; anything over 2 degrees away is
        // left alone.
        final float degrees = Line.snapAngle(getRotationInDegrees(), 1, 4, 1);
        if(Math.abs(degrees) > 2) {
            if(animatorListener != null) {
                // The caller still gets start and end so its own flow continues, but with a null
                // animation, so listeners must accept null.
                animatorListener.onAnimationStart(null);
                animatorListener.onAnimationEnd(null);
            }
            return;
        }

        final Matrix matrix = new Matrix();
        matrix.set(Camera.matrix);

        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                Matrix temp = new Matrix();
                temp.setRotate(degrees * value, px, py);
                temp.postConcat(matrix);
                Camera.matrix.set(temp);

                if(updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if(animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(animatorListener != null) {
                    animatorListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if(animatorListener != null) {
                    animatorListener.onAnimationRepeat(animation);
                }
            }
        });
        animator.start();
    }

    /**
     * Builds a matrix that fits the content rectangle to the screen, keeping the snapped
     * quarter-turn and any flip, then either animates the screen corners there or sets `matrix` at
     * once when no listener is given.
     */
    public static void reset(final float left, final float top, final float right, final float bottom, boolean vertical, final ValueAnimator.AnimatorUpdateListener updateListener) {
        if(Camera.isAnimating()) {
            return;
        }

        Point otl = new Point(0, 0);
        Point otr = new Point(screen_w, 0);
        Point obr = new Point(screen_w, screen_h);
        Point obl = new Point(0, screen_h);
        // The old corners are captured before mtx is reset and reused as the target matrix.
        Matrix mtx = getMatrix(false);
        otl.transform(mtx);
        otr.transform(mtx);
        obr.transform(mtx);
        obl.transform(mtx);

        mtx.reset();

        float rotation = Camera.getRotation();
        boolean isFlipped = Camera.isFlipped();
        rotation += Line.snapAngle(rotation, 1, 4, 1);
        int contentWidth = (int) Math.abs(right - left);
        int contentHeight = (int) Math.abs(bottom - top);

        // For a snapped 90 this is 1 and for -90 it is -1; taking abs before testing the remainder
        // handles both as a sideways view.
        final int orientation = Math.round(rotation / 90f);

        if (Math.abs(orientation % 2) != 0) {
            // Sideways views fit the content into the screen with width and height swapped, since
            // the content will be turned a quarter.
            centerFit(mtx, screen_h, screen_w, contentWidth, contentHeight);
            // Not flipped, 90 becomes 270; flipped, 90 gets 180 below and also ends at 270, so
            // both sideways cases share one final angle.
            float mod = isFlipped ? 0 : 180;
            rotation += mod;
        } else {
            centerFit(mtx, screen_w, screen_h, contentWidth, contentHeight);
        }
        if(isFlipped) {
            rotation += 180;
        }

        final float degrees = -rotation;
        // Pre-rotation and the pre-scale below act on content coordinates, around the content
        // center, before the fit scaling.
        mtx.preRotate(degrees, contentWidth / 2, contentHeight / 2);

        if (isFlipped) {
            mtx.preScale(-1, 1, contentWidth / 2, contentHeight / 2);
        }

        // The content center is mapped through the built matrix, then shifted onto the screen
        // center by the post-translate.
        final float[] pos = { 0.5f * contentWidth, 0.5f * contentHeight };
        mtx.mapPoints(pos);
        mtx.postTranslate(0.5f * screen_w - pos[0], 0.5f * screen_h - pos[1]);
        // The pre-translate makes the point (left, top) of the content act as the origin of the
        // fitted rectangle.
        mtx.preTranslate(-left, -top);

        if(updateListener != null) {
            Point ntl = new Point(0, 0);
            Point ntr = new Point(screen_w, 0);
            Point nbr = new Point(screen_w, screen_h);
            Point nbl = new Point(0, screen_h);
            ntl.transform(mtx);
            ntr.transform(mtx);
            nbr.transform(mtx);
            nbl.transform(mtx);
            Camera.animate(new float[]{otl.x, otl.y, otr.x, otr.y, obr.x, obr.y, obl.x, obl.y},
                    new float[]{ntl.x, ntl.y, ntr.x, ntr.y, nbr.x, nbr.y, nbl.x, nbl.y},
                    updateListener);
        } else {
            matrix.set(mtx);
        }


    }

    /**
     * Scales so the drawable covers the whole area, cropping the longer side: 200x100 into 100x100
     * gives scale 1 and dx -50; offsets become whole pixels by truncation after adding 0.5.
     */
    private static void centerCrop(Matrix m, int width, int height, int drawableWidth, int drawableHeight) {
        float mScale = 0f;
        float dx = 0;
        float dy = 0;

        if (drawableWidth * height > width * drawableHeight) {
            mScale = (float) height / (float) drawableHeight;
            dx = (width - drawableWidth * mScale) * 0.5f;
        } else {
            mScale = (float) width / (float) drawableWidth;
            dy = (height - drawableHeight * mScale) * 0.5f;
        }

        m.postScale(mScale, mScale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }

    /**
     * Scales by the smaller ratio so the image fits inside and centers it: 1000x1000 into 854x480
     * gives scale 0.48, dx 187 and dy 0.
     */
    public static void centerFit(Matrix m, int width, int height, int img_width, int img_height) {
        float mScale = (float) width / (float) img_width;
        float heightScale = (float) height / (float) img_height;

        if (heightScale < mScale) {
            mScale = heightScale;
        }

        float dx = (int) ((width - img_width * mScale) * 0.5f + 0.5f);
        float dy = (int) ((height - img_height * mScale) * 0.5f + 0.5f);

        m.postScale(mScale, mScale);
        m.postTranslate(dx, dy);
    }

    public static boolean isAnimating() {
        return animator != null;
    }

    /**
     * Snaps the current rotation toward a right angle with a tolerance that shrinks as zoom grows:
     * zoom 1.5 gives 0.4, zoom 3 gives 0.2 raised to the 0.3 floor.
     */
    public static void snapToOrthagonalDirection(float px, float py) {
        float zoom = Camera.getZoom();
        float tolerance = 0.6f;
        if(zoom > 1) {
            tolerance /= zoom;
        }
        if(tolerance < 0.3f) {
            tolerance = 0.3f;
        }
        float degrees;
        if(!Camera.rotate) {
            degrees = Line.snapAngle(getRotationInDegrees(), 1, 4, 1f);
        } else {
            degrees = Line.snapAngle(getRotationInDegrees(), 0.35f, 4, tolerance);
        }
        if(degrees != 0) {
            // postRotate turns the view around the screen pivot px,py; this runs even during an
            // animation, whose next frame will overwrite it.
            matrix.postRotate(degrees, px, py);
        }
    }

    public static float getRotation() {
        return getRotation(matrix);
    }

    public static float getGlobalRotation() {
        return getRotation(globalMatrix);
    }

    public static boolean isFlipped() {
        return isFlipped(matrix);
    }

    public static boolean isGlobalFlipped() {
        return isFlipped(globalMatrix);
    }

    /**
     * Maps a far point so the translation barely affects its direction, takes its angle with atan2
     * in degrees, and negates it when the matrix mirrors.
     */
    public static float getRotation(Matrix m) {
        float[] vals = new float[]{10000000, 0};
        m.mapPoints(vals);
        float rot = (float) Math.toDegrees(Math.atan2(vals[1], vals[0]));
        if(isFlipped(m)) {
            rot = -rot;
        }
        return rot;
    }

    /**
     * Reads the x and y scale entries; exactly one being negative counts as a flip, while both
     * negative, as at 180 degrees, does not.
     */
    private static boolean isFlipped(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return (values[0] < 0) ^ (values[4] < 0);
    }


}
