/*
 * Wraps the platform calls for front-buffer drawing on a SurfaceView behind a support check that
 * is done once. hasZeroLatencySupport looks up two Surface methods by name through reflection and
 * caches them. The other drivers read that cached result, so it must be called before them, or
 * they return without doing anything. For a rotated display, setBufferRotation tells the
 * compositor the buffer's transform, and rotateCanvas and rotateRect map drawing and dirty areas
 * into the unrotated buffer in the same way.
 */
package com.dalvetec.painter.zeroLatency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;

import com.dalvetec.infinitestudio.ChromebookUtils;

import java.lang.reflect.Method;

/**
 * Front-buffer ("shared buffer") rendering where the device has it: Chromebooks, whose Surface
 * offers shared-buffer mode with auto refresh. Everywhere else the checks answer no and the
 * drivers do nothing. In shared-buffer mode the buffer is kept in the display's natural
 * orientation, so drawing is rotated into it and the compositor is told the buffer's transform.
 */
public class ZeroLatencyCompat {

    /**
     * Cached for the process: the first call decides, and later calls with any context get the
     * same answer.
     */
    private static boolean checked = false;
    private static boolean supported = false;
    private static Method setSharedBufferModeEnabled;
    private static Method setAutoRefreshEnabled;

    public static boolean hasZeroLatencySupport(Context context) {
        if (!checked) {
            checked = true;
            // Requires API 25 (N_MR1) and a device that ChromebookUtils reports as a Chromebook;
            // otherwise supported stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && ChromebookUtils.isChromebook(context)) {
                try {
                    setSharedBufferModeEnabled = Surface.class.getMethod("setSharedBufferModeEnabled", boolean.class);
                    setAutoRefreshEnabled = Surface.class.getMethod("setAutoRefreshEnabled", boolean.class);
                    // Set only when both methods are found, so a device missing either one counts
                    // as unsupported.
                    supported = true;
                } catch (Exception e) {
                    supported = false;
                }
            }
        }
        return supported;
    }

    /**
     * The buffer can follow a rotated display only where the compositor takes a buffer transform.
     */
    public static boolean hasZeroLatencyWithRotationSupport(Context context) {
        // Buffer transforms rely on SurfaceControl.Transaction.setBufferTransform, which exists
        // from API 33.
        return hasZeroLatencySupport(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static int getDisplayRotation(View view) {
        Display display = view.getDisplay();
        // A view that is not attached to a window has no display and is treated as unrotated.
        return display != null ? display.getRotation() : Surface.ROTATION_0;
    }

    /**
     * Tells the compositor that the view's buffer holds its content rotated into the display's
     * natural orientation.
     */
    public static void setBufferRotation(View view, int rotation) {
        // Reads the cached flag, so nothing happens until hasZeroLatencySupport has returned true.
        if (!supported || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !(view instanceof SurfaceView)) {
            return;
        }
        SurfaceControl control = ((SurfaceView) view).getSurfaceControl();
        if (control == null || !control.isValid()) {
            return;
        }
        int transform;
        // Any value other than 90, 180 or 270 falls through to identity.
        switch (rotation) {
            case Surface.ROTATION_90:
                transform = SurfaceControl.BUFFER_TRANSFORM_ROTATE_90;
                break;
            case Surface.ROTATION_180:
                transform = SurfaceControl.BUFFER_TRANSFORM_ROTATE_180;
                break;
            case Surface.ROTATION_270:
                transform = SurfaceControl.BUFFER_TRANSFORM_ROTATE_270;
                break;
            default:
                transform = SurfaceControl.BUFFER_TRANSFORM_IDENTITY;
                break;
        }
        // The transaction is applied at once, for this one change only.
        new SurfaceControl.Transaction().setBufferTransform(control, transform).apply();
    }

    /**
     * Switches front-buffer rendering of the surface on or off: the buffer is shared with the
     * display and refreshed by it without a swap.
     */
    public static void setSharedBufferMode(Surface surface, boolean enabled) {
        if (!supported || surface == null || !surface.isValid()) {
            return;
        }
        try {
            setSharedBufferModeEnabled.invoke(surface, enabled);
            // If the first call throws, the second is skipped, so auto refresh is switched only
            // when shared-buffer mode was.
            setAutoRefreshEnabled.invoke(surface, enabled);
        } catch (Exception e) {
            // the surface refused; it stays in its current mode
        }
    }

    /**
     * Maps a rect in view coordinates (view size w x h) into the buffer kept in the display's
     * natural orientation.
     */
    public static Rect rotateRect(Rect rect, int rotation, int w, int h) {
        // For 90 and 270 the buffer is h wide and w tall. For example, rotation 90 with a 100 x 50
        // view turns rect (10,5,30,15) into (5,70,15,90).
        switch (rotation) {
            case Surface.ROTATION_90:
                return new Rect(rect.top, w - rect.right, rect.bottom, w - rect.left);
            case Surface.ROTATION_180:
                return new Rect(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top);
            case Surface.ROTATION_270:
                return new Rect(h - rect.bottom, rect.left, h - rect.top, rect.right);
            default:
                return new Rect(rect);
        }
    }

    /**
     * Sets up the canvas so that drawing in view coordinates lands where rotateRect maps it.
     */
    public static void rotateCanvas(Canvas canvas, int rotation, int w, int h) {
        if (canvas == null) {
            return;
        }
        // Must match rotateRect. For 90, translating by w and rotating by -90 sends view point (x,
        // y) to (y, w - x), so (10,5) goes to (5,90). Other values leave the canvas unchanged.
        switch (rotation) {
            case Surface.ROTATION_90:
                canvas.translate(0, w);
                canvas.rotate(-90);
                break;
            case Surface.ROTATION_180:
                canvas.translate(w, h);
                canvas.rotate(180);
                break;
            case Surface.ROTATION_270:
                canvas.translate(h, 0);
                canvas.rotate(90);
                break;
        }
    }
}
